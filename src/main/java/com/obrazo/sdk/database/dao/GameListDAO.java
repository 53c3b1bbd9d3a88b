/*
 * Room data-access interface for the game table; rows are stored, replaced when the primary key
 * clashes, wiped and read back whole.
 */
package com.obrazo.sdk.database.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Transaction;

import com.obrazo.sdk.networking.beans.response.Game;

import java.util.List;

@Dao
public interface GameListDAO {

    /**
     * Runs as one transaction, so a failed row rolls back the whole list.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    @Transaction
    void insertAll(List<Game> games);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(Game game);

    @Query("DELETE FROM game")
    void deleteAll();

    @Query("SELECT * from game")
    List<Game> getAll();
}
