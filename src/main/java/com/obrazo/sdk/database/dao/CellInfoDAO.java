/*
 * Room data access for the cellinfometric table: insert or replace a batch, read every row, delete
 * every row or delete given rows.
 */
package com.obrazo.sdk.database.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Transaction;

import com.obrazo.sdk.networking.beans.request.CellInfoMetric;

import java.util.List;

@Dao
public interface CellInfoDAO {

    /**
     * One transaction; a row with an existing id replaces the stored one.
     */
    @Transaction
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(List<CellInfoMetric> cellInfoMetrics);

    /**
     * Returns every stored row, with no ordering.
     */
    @Query("SELECT * from cellinfometric")
    List<CellInfoMetric> getAll();

    @Query("DELETE FROM cellinfometric")
    void deleteAll();

    /**
     * Rows are matched by primary key; rows not stored are ignored.
     */
    @Delete
    void delete(List<CellInfoMetric> cellInfoMetrics);
}
