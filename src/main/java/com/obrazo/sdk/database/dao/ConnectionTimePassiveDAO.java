/*
 * Room access to ConnectionTimePassive rows: insert one, read them all, or clear the table.
 */
package com.obrazo.sdk.database.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.obrazo.sdk.database.ConnectionTimePassive;

import java.util.List;

@Dao
public interface ConnectionTimePassiveDAO {

    /**
     * A row whose primary key is already stored replaces the old row instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(ConnectionTimePassive connectionTimePassive);

    @Query("SELECT * from connectiontimepassive")
    List<ConnectionTimePassive> getAll();

    @Query("DELETE FROM connectiontimepassive")
    void deleteAll();
}
