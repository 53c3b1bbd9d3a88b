package com.obrazo.sdk.networking.beans.response;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * One game server; stored inside Game as JSON by ServerConverter.
 */
@Data
@Accessors(fluent = true)
public class Server {
    /**
     * Host name or address that is pinged.
     */
    public String url;
    public String name;
    public String location;
}
