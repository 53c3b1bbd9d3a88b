/*
 * Room data-access interface for the pageloadmetric table. Metrics are inserted singly or in
 * batches, and rows whose isSending flag is 0 are read back for upload. Rows are then updated,
 * deleted as a list or cleared all at once.
 */
package com.obrazo.sdk.database.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Transaction;
import androidx.room.Update;

import com.obrazo.sdk.networking.beans.request.PageLoadMetric;

import java.util.List;

@Dao
public interface PageLoadedMetricDAO {

    /**
     * A row with the same primary key as the passed metric is replaced rather than causing a
     * conflict error.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(PageLoadMetric pageLoadMetric);

    @Transaction
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(List<PageLoadMetric> pageLoadMetrics);

    @Update
    void updateMetrics(PageLoadMetric... pageLoadMetrics);

    /**
     * Returns an empty list when every stored row has a nonzero isSending value.
     */
    @Query("SELECT * from pageloadmetric WHERE isSending = 0")
    List<PageLoadMetric> getNotSentMetric();

    /**
     * The comparison is strict, so a row measured exactly at time is left out.
     */
    @Query("SELECT * from pageloadmetric WHERE dateTimeOfMeasurement > :time")
    List<PageLoadMetric> getAllFromTimeMetric(long time);

    @Query("DELETE FROM pageloadmetric")
    void deleteAll();

    @Delete
    void delete(List<PageLoadMetric> pageLoadMetrics);
}
