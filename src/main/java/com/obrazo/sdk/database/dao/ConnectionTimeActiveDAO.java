/*
 * Room access to ConnectionTimeActive rows: insert one, replacing a stored row with the same
 * primary key, or delete every row.
 */
package com.obrazo.sdk.database.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.obrazo.sdk.database.ConnectionTimeActive;

@Dao
public interface ConnectionTimeActiveDAO {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(ConnectionTimeActive connectionTimeActive);

    @Query("DELETE FROM connectiontimeactive")
    void deleteAll();
}
