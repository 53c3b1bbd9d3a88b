package com.obrazo.sdk.database;

/**
 * Access technology of the active data connection. value is the text stored in the database
 * (ConnectionTypeConverter) and what toString() gives for the metrics; UNKNOWN also stands for no
 * connection.
 */
public enum ConnectionType {
    UNKNOWN("unknown"),
    TWO_G("2G"),
    THREE_G("3G"),
    FOUR_G("4G"),
    FOUR_G_CA("4G+"),
    FIVE_G("5G"),
    WIFI("WiFi");

    public final String value;

    ConnectionType(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
