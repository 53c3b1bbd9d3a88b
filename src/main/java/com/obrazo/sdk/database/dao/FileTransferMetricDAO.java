package com.obrazo.sdk.database.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Transaction;

import com.obrazo.sdk.networking.beans.request.FileTransferMetric;

import java.util.List;

@Dao
public interface FileTransferMetricDAO {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(FileTransferMetric metric);

    /**
     * One transaction; a row with an existing id replaces the stored one.
     */
    @Transaction
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(List<FileTransferMetric> metrics);

    /**
     * Rows not flagged as being sent.
     */
    @Query("SELECT * from filetransfermetric WHERE isSending = 0")
    List<FileTransferMetric> getNotSentMetric();

    @Query("DELETE FROM filetransfermetric")
    void deleteAll();

    @Delete
    void delete(List<FileTransferMetric> metrics);
}
