package com.obrazo.sdk.database.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Transaction;

import com.obrazo.sdk.networking.beans.request.DataUsageMetric;

import java.util.List;

@Dao
public interface DataUsageMetricDAO {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(DataUsageMetric metric);

    /**
     * One transaction; a row with an existing id replaces the stored one.
     */
    @Transaction
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(List<DataUsageMetric> metrics);

    /**
     * Rows not flagged as being sent.
     */
    @Query("SELECT * from datausagemetric WHERE isSending = 0")
    List<DataUsageMetric> getNotSentMetric();

    @Query("DELETE FROM datausagemetric")
    void deleteAll();

    @Delete
    void delete(List<DataUsageMetric> metrics);
}
