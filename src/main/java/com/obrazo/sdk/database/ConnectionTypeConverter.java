/*
 * Room type converter that stores a ConnectionType as its value string and maps the string back
 * when rows are read.
 */
package com.obrazo.sdk.database;

import androidx.room.TypeConverter;

public class ConnectionTypeConverter {
    @TypeConverter
    public ConnectionType convertToEntityProperty(String databaseValue) {
        // Null passes through unchanged in both directions.
        if (databaseValue == null) {
            return null;
        }
        for (ConnectionType type : ConnectionType.values()) {
            if (type.value.equals(databaseValue)) {
                return type;
            }
        }
        // A stored string matching no constant's value reads back as UNKNOWN, not null.
        return ConnectionType.UNKNOWN;
    }

    @TypeConverter
    public String convertToDatabaseValue(ConnectionType type) {
        return (type == null) ? null : type.value;
    }
}
