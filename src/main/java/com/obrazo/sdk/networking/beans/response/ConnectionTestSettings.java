package com.obrazo.sdk.networking.beans.response;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * Inputs of the connection test. Timeouts are in seconds; scores are the best mark a result
 * can get. Callers read the fields directly or through the fluent getters.
 */
@Data
@Accessors(fluent = true)
public class ConnectionTestSettings {
    /**
     * Comma-separated list of pages to load.
     */
    public String pageLoadUrl;
    public int pageLoadTimeout;
    public double pageLoadScore;
    public String videoUrl;
    public int videoTimeout;
    public double videoScore;
}
