package com.obrazo.sdk.database;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * Room gives each row a new id on insert while id is zero.
 */
@Entity
@Data
@Accessors(fluent = true)
public class ConnectionTimeActive {
    @PrimaryKey(autoGenerate = true)
    public long id;
    public long duration;
    public ConnectionType connectionType;
}
