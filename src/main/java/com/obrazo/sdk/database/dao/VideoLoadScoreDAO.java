/*
 * Room access to the videoloadscore table: scores are inserted with replace-on-conflict, read in
 * full or after a cutoff in ascending timestamp order, and pruned by age or cleared.
 */
package com.obrazo.sdk.database.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.obrazo.sdk.database.VideoLoadScore;

import java.util.List;

@Dao
public interface VideoLoadScoreDAO {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(VideoLoadScore videoLoadScore);

    @Query("SELECT * from videoloadscore WHERE timestamp > :time ORDER BY timestamp ASC")
    List<VideoLoadScore> getAllFromTimeVideoMetric(long time);

    @Query("SELECT * from videoloadscore")
    List<VideoLoadScore> getAll();

    @Query("DELETE FROM videoloadscore")
    void deleteAll();

    /**
     * Both bounds are strict, so a row whose timestamp equals time is neither returned by
     * getAllFromTimeVideoMetric(time) nor deleted here.
     */
    @Query("DELETE from videoloadscore WHERE timestamp < :time")
    void deleteByTime(long time);
}
