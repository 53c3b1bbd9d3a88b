/*
 * Room access to the videometric table. Metrics are inserted singly or as a transactional batch,
 * and rows with isSending equal to 0 are read for upload. Rows are then updated in place, deleted
 * as a list, or all cleared.
 */
package com.obrazo.sdk.database.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Transaction;
import androidx.room.Update;

import com.obrazo.sdk.networking.beans.request.VideoMetric;

import java.util.List;

@Dao
public interface VideoMetricDAO {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(VideoMetric videoMetric);

    @Transaction
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(List<VideoMetric> videoMetrics);

    @Query("SELECT * from videometric WHERE isSending = 0")
    List<VideoMetric> getNotSentVideoMetric();

    /**
     * Rows are matched by primary key; a passed object with no stored row changes nothing.
     */
    @Update
    void updateVideos(VideoMetric... videos);

    @Query("DELETE FROM videometric")
    void deleteAll();

    @Delete
    void delete(List<VideoMetric> videoMetrics);
}
