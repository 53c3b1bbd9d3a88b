package com.obrazo.sdk.ping;

import android.net.Uri;

import java.net.InetAddress;

public class IPTools {

    /**
     * Resolves the host of the given URL (or a bare host name) and returns its IP address as text,
     * or null when it cannot be resolved. Blocks for the DNS lookup, so call it off the main thread.
     */
    public static String getIpAddress(String url) {
        try {
            if (url == null || url.isEmpty()) {
                return null;
            }
            String host = Uri.parse(url).getHost();
            if (host == null) {
                host = url;
            }
            return InetAddress.getByName(host).getHostAddress();
        } catch (OutOfMemoryError | Exception e) {
            return null;
        }
    }
}
