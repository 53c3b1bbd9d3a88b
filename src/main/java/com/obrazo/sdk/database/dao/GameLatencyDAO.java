/*
 * Room access to per-game latency readings: store one reading, then read back one game's readings
 * in time order.
 */
package com.obrazo.sdk.database.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.obrazo.sdk.database.GameLatency;

import java.util.List;

@Dao
public interface GameLatencyDAO {

    /**
     * A reading whose primary key is already stored replaces the old one.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(GameLatency gameLatency);

    /**
     * Every reading stored for the game, oldest first.
     */
    @Query("SELECT * from gamelatency WHERE gameName = :gameName ORDER BY timestamp ASC")
    List<GameLatency> getLatencies(String gameName);
}
