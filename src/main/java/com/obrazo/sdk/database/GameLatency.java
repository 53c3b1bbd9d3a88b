/*
 * Room row for one latency reading of a named game and server, with a timestamp and coordinates.
 */
package com.obrazo.sdk.database;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

import lombok.Data;
import lombok.experimental.Accessors;

@Entity
@Data
@Accessors(fluent = true)
public class GameLatency {
    @PrimaryKey(autoGenerate = true)
    public long id;
    public long timestamp;
    public String gameName;
    public String serverName;
    /**
     * Boxed, so it can hold null; new rows start at zero.
     */
    public Float latency = 0f;
    public double latitude;
    public double longitude;
}
