/*
 * Room access to the stored ConnectionMetric rows: add one, read them all, and delete either every
 * row or a chosen list.
 */
package com.obrazo.sdk.database.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.obrazo.sdk.networking.beans.request.ConnectionMetric;

import java.util.List;

@Dao
public interface ConnectionMetricDAO {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(ConnectionMetric connectionMetric);

    @Query("SELECT * from connectionmetric")
    List<ConnectionMetric> getAll();

    @Query("DELETE FROM connectionmetric")
    void deleteAll();

    /**
     * Room matches each listed row to a stored row by its primary key, id.
     */
    @Delete
    void delete(List<ConnectionMetric> connectionMetrics);
}
