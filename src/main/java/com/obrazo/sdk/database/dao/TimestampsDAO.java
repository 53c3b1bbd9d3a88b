/*
 * Room access to the timestamps table: insert replaces any row with the same primary key, getAll
 * returns every row, and deleteAll empties the table.
 */
package com.obrazo.sdk.database.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.obrazo.sdk.database.Timestamps;

import java.util.List;

@Dao
public interface TimestampsDAO {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(Timestamps timestamps);

    @Query("SELECT * from timestamps")
    List<Timestamps> getAll();

    @Query("DELETE FROM timestamps")
    void deleteAll();
}
