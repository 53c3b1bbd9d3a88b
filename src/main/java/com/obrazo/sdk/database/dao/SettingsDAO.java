/*
 * Room access to the settings table: insert replaces any row with the same primary key,
 * getSettings returns every row, and deleteAll empties the table.
 */
package com.obrazo.sdk.database.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.obrazo.sdk.networking.beans.response.Settings;

import java.util.List;

@Dao
public interface SettingsDAO {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(Settings setting);

    @Query("SELECT * from settings")
    List<Settings> getSettings();

    @Query("DELETE FROM settings")
    void deleteAll();
}
