/*
 * Room data-access interface for page load scores: inserts, full or time-windowed reads, and
 * pruning by timestamp.
 */
package com.obrazo.sdk.database.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.obrazo.sdk.database.PageLoadScore;

import java.util.List;

@Dao
public interface PageLoadScoreDAO {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(PageLoadScore pageLoadScore);

    @Query("DELETE FROM pageloadscore")
    void deleteAll();

    @Query("SELECT * from pageloadscore")
    List<PageLoadScore> getAll();

    /**
     * Both bounds are strict: a row stamped exactly at time is neither returned here nor deleted
     * below.
     */
    @Query("SELECT * from pageloadscore WHERE timestamp > :time ORDER BY timestamp ASC")
    List<PageLoadScore> getAllFromTimeMetric(long time);

    @Query("DELETE from pageloadscore WHERE timestamp < :time")
    void deleteByTime(long time);

}
