package com.obrazo.sdk.ping;

/**
 * Outcome of one Ping.doPing(): the round-trip time in ms, or 0 when the address did not answer
 * within the timeout.
 */
public class PingResult {
    private final float timeTaken;

    public PingResult(float timeTaken) {
        this.timeTaken = timeTaken;
    }

    /**
     * Round-trip time in ms; 0 or less means no result.
     */
    public float getTimeTaken() {
        return timeTaken;
    }
}
