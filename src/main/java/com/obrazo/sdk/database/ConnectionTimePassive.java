package com.obrazo.sdk.database;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

import lombok.Data;
import lombok.experimental.Accessors;

@Entity
@Data
@Accessors(fluent = true)
public class ConnectionTimePassive {
    /**
     * An id left at zero gets a fresh value from Room on insert.
     */
    @PrimaryKey(autoGenerate = true)
    public long id;
    public ConnectionType connectionType;
    public long duration;
}
