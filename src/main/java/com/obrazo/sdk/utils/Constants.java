/*
 * Shared string constants: two public IP-lookup URLs, a fixed timeout marker string, and the
 * platform name.
 */
package com.obrazo.sdk.utils;

public class Constants {
    public static final String GET_IP_URL_FIRST = "https://checkip.amazonaws.com/";
    public static final String GET_IP_URL_SECOND = "https://icanhazip.com/";
    public static final String CUSTOM_TIMEOUT = "CustomTimeout:0";
    public static final String OS = "Android";
}
