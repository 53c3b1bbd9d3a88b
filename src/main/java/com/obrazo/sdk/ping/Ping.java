package com.obrazo.sdk.ping;

import java.io.IOException;
import java.net.InetAddress;

/**
 * Single reachability ping of an address in the style of AndroidNetworkTools:
 * Ping.onAddress(ip).setTimeOutMillis(1000).doPing(). It uses InetAddress.isReachable (ICMP echo
 * where the process may send it, else a TCP probe to port 7) and times the answer.
 */
public class Ping {

    private final InetAddress address;
    private int timeOutMillis = 1000;

    private Ping(InetAddress address) {
        this.address = address;
    }

    public static Ping onAddress(InetAddress address) {
        return new Ping(address);
    }

    public Ping setTimeOutMillis(int timeOutMillis) {
        this.timeOutMillis = timeOutMillis;
        return this;
    }

    /**
     * Blocks for at most the timeout. An unreachable address or an I/O error gives a result with
     * time 0.
     */
    public PingResult doPing() {
        long start = System.nanoTime();
        boolean reachable;
        try {
            reachable = address.isReachable(timeOutMillis);
        } catch (IOException e) {
            reachable = false;
        }
        float elapsedMs = (System.nanoTime() - start) / 1_000_000f;
        return new PingResult(reachable ? elapsedMs : 0);
    }
}
