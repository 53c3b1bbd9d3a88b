/*
 * Room access to the wifiinfometric table. Metrics are inserted singly or in batches with
 * replace-on-conflict, and read either as the rows with isSending equal to 0 or in full. Rows are
 * deleted as a given list or all together.
 */
package com.obrazo.sdk.database.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.obrazo.sdk.networking.beans.request.WifiInfoMetric;

import java.util.List;

@Dao
public interface WifiInfoMetricDAO {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(WifiInfoMetric wifiInfoMetric);

    /**
     * Each element replaces any stored row with the same primary key.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(List<WifiInfoMetric> wifiInfoMetrics);

    @Query("SELECT * from wifiinfometric WHERE isSending = 0")
    List<WifiInfoMetric> getNotSentMetric();

    @Query("SELECT * from wifiinfometric")
    List<WifiInfoMetric> getAll();

    @Query("DELETE FROM wifiinfometric")
    void deleteAll();

    /**
     * Rows are matched by each element's primary key; elements with no stored row are ignored.
     */
    @Delete
    void delete(List<WifiInfoMetric> wifiInfoMetrics);
}
