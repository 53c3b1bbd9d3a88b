/*
 * Room access to the traceroutemetric table, with single and batch inserts that replace on
 * conflict. It reads either only the rows not flagged as sending or every row, and deletes either
 * a given list or everything.
 */
package com.obrazo.sdk.database.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Transaction;

import com.obrazo.sdk.networking.beans.request.TraceRouteMetric;

import java.util.List;

@Dao
public interface TraceRouteDAO {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(TraceRouteMetric traceRouteMetric);

    /**
     * The whole list is written in one transaction, so a failure part way leaves none of it
     * stored.
     */
    @Transaction
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(List<TraceRouteMetric> traceRouteMetrics);

    /**
     * Selects only rows whose isSending is 0.
     */
    @Query("SELECT * from traceroutemetric WHERE isSending = 0")
    List<TraceRouteMetric> getNotSentTraceMetric();

    @Query("SELECT * from traceroutemetric")
    List<TraceRouteMetric> getAll();

    @Query("DELETE FROM traceroutemetric")
    void deleteAll();

    @Delete
    void delete(List<TraceRouteMetric> traceRouteMetrics);
}
