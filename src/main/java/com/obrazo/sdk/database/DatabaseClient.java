/*
 * Keeps one process-wide Room database in static fields: getInstance builds the client once, its
 * constructor opens the database, and the static methods read or clear it later.
 */
package com.obrazo.sdk.database;

import android.content.Context;

import androidx.room.RoomDatabase;

public class DatabaseClient {
    public Context context;
    public static DatabaseClient instance;
    public static SDKRoomDatabase database;

    /**
     * Any failure, even OutOfMemoryError, is swallowed, so getAppDatabase can return null and
     * removeAll then does nothing.
     */
    public DatabaseClient(Context context) {
        this.context = context;
        try {
            database = SDKRoomDatabase.getDatabase(context);
        } catch (OutOfMemoryError oom) {
            // Catch out of memory and ignore.
        } catch (Exception e) {
            // Ignored; the database stays unset.
        }
    }

    public static synchronized DatabaseClient getInstance(Context context) {
        if (instance == null) {
            // Once the instance exists, contexts passed on later calls are ignored.
            instance = new DatabaseClient(context);
        }
        return instance;
    }

    public static SDKRoomDatabase getAppDatabase() {
        return database;
    }

    public static void removeAll() {
        RoomDatabase database = DatabaseClient.database;
        if (database == null) {
            return;
        }
        database.clearAllTables();
    }
}
