/*
 * Room access to the stored transfer servers: insert a list with replace, read them all, or clear
 * them all.
 */
package com.obrazo.sdk.database.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.obrazo.sdk.database.FileTransferServer;

import java.util.List;

/**
 * Servers for the file transfer measurement.
 */
@Dao
public interface FileTransferDAO {

    /**
     * REPLACE only overwrites rows whose primary keys match, so older rows with other keys stay
     * until deleteAll.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(List<FileTransferServer> servers);

    @Query("SELECT * from filetransferserver")
    List<FileTransferServer> getAll();

    @Query("DELETE FROM filetransferserver")
    void deleteAll();
}
