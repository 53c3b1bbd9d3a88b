/*
 * Room access to the preferences table: insert replaces any row with the same primary key,
 * getPreferences returns every row, and deleteAll empties the table.
 */
package com.obrazo.sdk.database.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.obrazo.sdk.database.Preferences;

import java.util.List;

@Dao
public interface PreferencesDAO {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(Preferences preference);

    @Query("SELECT * from preferences")
    List<Preferences> getPreferences();

    @Query("DELETE FROM preferences")
    void deleteAll();
}
