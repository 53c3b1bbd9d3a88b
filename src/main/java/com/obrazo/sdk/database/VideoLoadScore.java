/*
 * Room row holding one video score with the place and time it was measured.
 */
package com.obrazo.sdk.database;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

import lombok.Data;
import lombok.experimental.Accessors;

@Entity
@Data
@Accessors(fluent = true)
public class VideoLoadScore {
    /**
     * Left at 0, Room assigns a new id on insert.
     */
    @PrimaryKey(autoGenerate = true)
    public long id;
    public long timestamp;
    public double score;
    public double latitude;
    public double longitude;
}
