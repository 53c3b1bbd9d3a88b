package com.obrazo.sdk.utils;

import lombok.Data;

/**
 * A latency in ms to a host and how it was measured (see TrackingHelper.getLatency). 0 = none.
 */
@Data
public class LatencyItem {
    public int latency;
    public String latencyType;
}
