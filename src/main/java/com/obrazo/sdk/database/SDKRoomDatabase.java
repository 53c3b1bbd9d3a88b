/*
 * Defines the SDK's single Room database. The listed classes become its tables, and each abstract
 * accessor makes Room generate the matching DAO. getDatabase lazily builds one shared instance
 * from the application context, and callers reach every DAO through it. Background work can go to
 * the shared four-thread executor. No migrations are supplied, so a change of DB_VERSION makes
 * Room drop and recreate all tables.
 */
package com.obrazo.sdk.database;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.TypeConverters;

import com.obrazo.sdk.database.dao.CellInfoDAO;
import com.obrazo.sdk.database.dao.ConnectionMetricDAO;
import com.obrazo.sdk.database.dao.ConnectionTimeActiveDAO;
import com.obrazo.sdk.database.dao.ConnectionTimePassiveDAO;
import com.obrazo.sdk.database.dao.CoverageMetricDAO;
import com.obrazo.sdk.database.dao.DataUsageMetricDAO;
import com.obrazo.sdk.database.dao.DeviceInfoDAO;
import com.obrazo.sdk.database.dao.FileTransferDAO;
import com.obrazo.sdk.database.dao.FileTransferMetricDAO;
import com.obrazo.sdk.database.dao.GameLatencyDAO;
import com.obrazo.sdk.database.dao.GameListDAO;
import com.obrazo.sdk.database.dao.GameMetricDAO;
import com.obrazo.sdk.database.dao.PageLoadScoreDAO;
import com.obrazo.sdk.database.dao.PageLoadedMetricDAO;
import com.obrazo.sdk.database.dao.PreferencesDAO;
import com.obrazo.sdk.database.dao.SettingsDAO;
import com.obrazo.sdk.database.dao.TimestampsDAO;
import com.obrazo.sdk.database.dao.TraceRouteDAO;
import com.obrazo.sdk.database.dao.VideoLoadScoreDAO;
import com.obrazo.sdk.database.dao.VideoMetricDAO;
import com.obrazo.sdk.database.dao.VoiceCallDAO;
import com.obrazo.sdk.database.dao.WifiInfoMetricDAO;
import com.obrazo.sdk.networking.beans.request.CellInfoMetric;
import com.obrazo.sdk.networking.beans.request.ConnectionMetric;
import com.obrazo.sdk.networking.beans.request.CoverageMetric;
import com.obrazo.sdk.networking.beans.request.DataUsageMetric;
import com.obrazo.sdk.networking.beans.request.DeviceInfoMetric;
import com.obrazo.sdk.networking.beans.request.FileTransferMetric;
import com.obrazo.sdk.networking.beans.request.GameInfoMetric;
import com.obrazo.sdk.networking.beans.request.PageLoadMetric;
import com.obrazo.sdk.networking.beans.request.TraceRouteMetric;
import com.obrazo.sdk.networking.beans.request.VideoMetric;
import com.obrazo.sdk.networking.beans.request.VoiceCallMetric;
import com.obrazo.sdk.networking.beans.request.WifiInfoMetric;
import com.obrazo.sdk.networking.beans.response.Game;
import com.obrazo.sdk.networking.beans.response.Settings;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Each class listed here is a table, so adding, removing or altering one changes the schema and
 * needs a higher DB_VERSION. Room refuses to open an existing file whose schema changed under an
 * unchanged version.
 */
@Database(entities = { ConnectionTimePassive.class,
        ConnectionTimeActive.class,
        WifiInfoMetric.class,
        DataUsageMetric.class,
        FileTransferServer.class,
        FileTransferMetric.class,
        ConnectionMetric.class,
        CoverageMetric.class,
        VideoMetric.class,
        Preferences.class,
        Settings.class,
        Timestamps.class,
        PageLoadScore.class,
        VideoLoadScore.class,
        PageLoadMetric.class,
        Game.class,
        GameInfoMetric.class,
        CellInfoMetric.class,
        GameLatency.class,
        DeviceInfoMetric.class,
        VoiceCallMetric.class,
        TraceRouteMetric.class
        },
        version = SDKRoomDatabase.DB_VERSION, exportSchema = false)
@TypeConverters({ConnectionTypeConverter.class, ServerConverter.class})
public abstract class SDKRoomDatabase extends RoomDatabase {

    // The same name goes to both the builder and deleteDatabase, so both always act on one file.
    public static final String NAME = "sdk_database";
    // Raising this on an installed app discards all stored rows, because the builder falls back to
    // destructive migration.
    public static final int DB_VERSION = 51;
    public static final String MOBILE_CLIENT_ID = "mobileClientId";


    public abstract ConnectionTimePassiveDAO connectionTimePassiveDAO();
    public abstract ConnectionTimeActiveDAO connectionTimeActiveDAO();
    public abstract WifiInfoMetricDAO wifiInfoMetricDAO();
    public abstract DataUsageMetricDAO dataUsageMetricDAO();
    public abstract FileTransferMetricDAO fileTransferMetricDAO();
    public abstract FileTransferDAO fileTransferDAO();
    public abstract ConnectionMetricDAO connectionMetricDAO();
    public abstract CoverageMetricDAO coverageInfoDAO();
    public abstract TimestampsDAO timestampsDAO();
    public abstract SettingsDAO settingsDao();
    public abstract PreferencesDAO prefDao();
    public abstract PageLoadScoreDAO pageLoadScoreDAO();
    public abstract VideoLoadScoreDAO videoScoreDao();
    public abstract PageLoadedMetricDAO pageLoadDAO();
    public abstract VideoMetricDAO videoDao();
    public abstract GameListDAO gameListDAO();
    public abstract GameMetricDAO gameInfoDAO();
    public abstract CellInfoDAO cellInfoDAO();
    public abstract GameLatencyDAO gameLatencyDAO();
    public abstract DeviceInfoDAO deviceInfoDAO();
    public abstract VoiceCallDAO voiceCallDAO();
    public abstract TraceRouteDAO traceRouteDAO();

    // Volatile keeps a thread that passes the unlocked null check from seeing a partly built
    // instance.
    public static volatile SDKRoomDatabase databaseInstance;
    // Created when the class loads and not shut down here. Tasks beyond four running ones wait in
    // the pool's unbounded queue.
    public static final ExecutorService databaseExecutor = Executors.newFixedThreadPool(4);
    public static Boolean enabled = true;
    // Nothing here resets this flag, so while it stays true every getDatabase call deletes the
    // file.
    public static Boolean needRemoveDb = false;

    // Returns the one cached database and builds it on first use under the class lock. It may
    // delete the file first, depending on needRemoveDb.
    public static SDKRoomDatabase getDatabase(final Context context) {
        if (needRemoveDb) {
            // Runs before the null check, so an already cached instance is still returned after
            // its file is deleted.
            context.getApplicationContext().deleteDatabase(NAME);
        }
        if (databaseInstance == null) {
            synchronized (SDKRoomDatabase.class) {
                // Checked again inside the lock so that two threads racing past the first check
                // build only one instance.
                if (databaseInstance == null) {
                    // Main-thread queries are allowed, so any DAO call can block the UI thread.
                    // Multi-instance invalidation tells other open instances of this file when
                    // tables change.
                    databaseInstance = Room.databaseBuilder(context.getApplicationContext(), SDKRoomDatabase.class, NAME)
                            .allowMainThreadQueries()
                            .enableMultiInstanceInvalidation()
                            .fallbackToDestructiveMigration()
                            .build();
                }
            }
        }

        return databaseInstance;
    }
}
