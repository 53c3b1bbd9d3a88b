/*
 * Room data-access interface for the gameinfometric table, whose queries match rows by game name,
 * server URL and the isUnderAdditionalLoad flag. Inserts replace any row with the same primary
 * key, and unsent rows with at least one ping can be pulled for sending.
 */
package com.obrazo.sdk.database.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Transaction;

import com.obrazo.sdk.networking.beans.request.GameInfoMetric;

import java.util.List;

@Dao
public interface GameMetricDAO {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    @Transaction
    void insertAll(List<GameInfoMetric> metrics);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(GameInfoMetric metric);

    @Query("DELETE FROM gameinfometric")
    void deleteAll();

    @Query("SELECT * from gameinfometric")
    List<GameInfoMetric> getAll();

    /**
     * Picks rows not flagged as sending that have a positive ping count, so rows with zero pings
     * are skipped.
     */
    @Query("SELECT * from gameinfometric WHERE isSending = 0 AND pingsCount > 0")
    List<GameInfoMetric> getNotSentMetric();

    @Query("SELECT * from gameinfometric WHERE gameName = :name AND serverUrl = :url AND isUnderAdditionalLoad = :isUnderAdditionalLoad")
    List<GameInfoMetric> getServerByName(String name, String url, boolean isUnderAdditionalLoad);

    /**
     * Returns up to gameServersCache rows for the game and load flag, lowest latency first.
     */
    @Query("SELECT * from gameinfometric WHERE gameName = :name AND isUnderAdditionalLoad = :isUnderAdditionalLoad ORDER BY latency ASC LIMIT :gameServersCache")
    List<GameInfoMetric> getNumGamesByName(String name, Integer gameServersCache, boolean isUnderAdditionalLoad);

    @Query("DELETE FROM gameinfometric WHERE gameName = :name AND serverUrl = :url AND isUnderAdditionalLoad = :isUnderAdditionalLoad")
    void delGameByNameURL(String name, String url, boolean isUnderAdditionalLoad);

    @Delete
    void delete(GameInfoMetric gameInfoMetric);
}
