package com.obrazo.sdk.database.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Transaction;

import com.obrazo.sdk.networking.beans.request.DeviceInfoMetric;

import java.util.List;

@Dao
public interface DeviceInfoDAO {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(DeviceInfoMetric metric);

    /**
     * One transaction; a row with an existing id replaces the stored one.
     */
    @Transaction
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(List<DeviceInfoMetric> metrics);

    /**
     * Rows not flagged as being sent.
     */
    @Query("SELECT * from deviceinfometric WHERE isSending = 0")
    List<DeviceInfoMetric> getNotSentDeviceMetric();

    @Query("DELETE FROM deviceinfometric")
    void deleteAll();

    @Delete
    void delete(List<DeviceInfoMetric> metrics);
}
