package com.obrazo.sdk.database.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Transaction;

import com.obrazo.sdk.networking.beans.request.CoverageMetric;

import java.util.List;

@Dao
public interface CoverageMetricDAO {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(CoverageMetric metric);

    /**
     * One transaction; a row with an existing id replaces the stored one.
     */
    @Transaction
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(List<CoverageMetric> metrics);

    /**
     * Rows not flagged as being sent.
     */
    @Query("SELECT * from coveragemetric WHERE isSending = 0")
    List<CoverageMetric> getNotSentMetric();

    @Query("DELETE FROM coveragemetric")
    void deleteAll();

    @Delete
    void delete(List<CoverageMetric> metrics);
}
