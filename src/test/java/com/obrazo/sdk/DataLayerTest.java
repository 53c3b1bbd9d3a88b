/*
 * Checks the SDK's Room-backed storage through the database the started app opened.
 * DatabaseClient.getAppDatabase supplies the DAOs, and the PreferencesManager, SettingsManager and
 * Storage singletons write through them. Two tests null a singleton's static instance so that the
 * next getInstance must rebuild it, which shows the values were kept in the tables and not only in
 * memory. The last test swaps DatabaseClient.database for null and puts it back in a finally
 * block, so later tests keep the real database.
 */
package com.obrazo.sdk;

import com.obrazo.HostTestBase;
import com.obrazo.sdk.database.DatabaseClient;
import com.obrazo.sdk.database.SDKRoomDatabase;
import com.obrazo.sdk.database.dao.PageLoadedMetricDAO;
import com.obrazo.sdk.networking.beans.request.PageLoadMetric;
import com.obrazo.sdk.networking.beans.response.ConnectionTestSettings;
import com.obrazo.sdk.networking.beans.response.Settings;
import com.obrazo.sdk.utils.PreferencesManager;
import com.obrazo.sdk.utils.SettingsManager;
import com.obrazo.sdk.utils.Storage;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The SDK's Room tables as the started app opens them (TrackingManager.init through DatabaseClient). */
public class DataLayerTest extends HostTestBase {

    @Test
    public void storedMetricIsUnsentUntilDeleted() {
        PageLoadedMetricDAO dao = DatabaseClient.getAppDatabase().pageLoadDAO();
        dao.insert(new PageLoadMetric().pageUrl("http://127.0.0.1/a").pageLoadTime(812));
        // Marked as sending, this row must be left out of getNotSentMetric, so only the first row
        // counts as unsent.
        dao.insert((PageLoadMetric) new PageLoadMetric().pageUrl("http://127.0.0.1/b").isSending(true));

        List<PageLoadMetric> unsent = dao.getNotSentMetric();
        assertEquals(1, unsent.size());
        assertEquals("http://127.0.0.1/a", unsent.get(0).pageUrl());
        assertEquals(812, unsent.get(0).pageLoadTime());

        // After deleteAll the unsent query must return an empty list rather than null.
        dao.deleteAll();
        assertTrue(dao.getNotSentMetric().isEmpty());
    }

    @Test
    public void settingsAreStoredWithPeriodicitiesInStepsOf15() {
        // Periodicities are stored rounded down to a multiple of 15: 44 becomes 30, 29 becomes 15,
        // and 120 is already a multiple, so it is kept.
        Settings settings = new Settings()
                .pageLoadPeriodicityMeasurement(44)
                .fileTransferPeriodicityTimer(120)
                .videoBackgroundPeriodicityMeasurement(29)
                .connectionTestSettings(new ConnectionTestSettings().pageLoadUrl("http://127.0.0.1/p").videoTimeout(15));
        SettingsManager.getInstance().putSettings(settings);
        // Storing the same settings twice must still leave a single row in the settings table.
        SettingsManager.getInstance().putSettings(settings);
        // The assertions below expect getSettings to return the stored values even after clear.
        SettingsManager.getInstance().clear();

        Settings stored = SettingsManager.getInstance().getSettings();
        assertEquals(1, DatabaseClient.getAppDatabase().settingsDao().getSettings().size());
        assertEquals(Integer.valueOf(30), stored.pageLoadPeriodicityMeasurement());
        assertEquals(Integer.valueOf(120), stored.fileTransferPeriodicityTimer());
        assertEquals(Integer.valueOf(15), stored.videoBackgroundPeriodicityMeasurement());
        assertEquals("http://127.0.0.1/p", stored.connectionTestSettings().pageLoadUrl);
        assertEquals(15, stored.connectionTestSettings().videoTimeout);
    }

    @Test
    public void tokenWrittenTwiceLeavesOnePreferencesRow() {
        PreferencesManager.getInstance().putToken("first");
        PreferencesManager.getInstance().putToken("second");
        Storage.getInstance().setGameTimestamp(1234L);

        // The two token writes and the game timestamp together must leave exactly one preferences
        // row.
        assertEquals(1, DatabaseClient.getAppDatabase().prefDao().getPreferences().size());
        // Dropping both singletons forces getInstance to build new ones, so the token and the
        // timestamp can only come back from the database.
        PreferencesManager.instance = null;
        Storage.instance = null;
        assertEquals("second", PreferencesManager.getInstance().getToken());
        assertEquals(1234L, Storage.getInstance().getGameTimestamp());
    }

    @Test
    public void timestampsAreKeptInMemoryWhenTheDatabaseDidNotOpen() {
        // As DatabaseClient leaves it when opening fails: no database, so Storage has no DAO.
        SDKRoomDatabase database = DatabaseClient.database;
        // Storage.instance is cleared as well, so the next getInstance builds a Storage while no
        // database is set.
        DatabaseClient.database = null;
        Storage.instance = null;
        try {
            Storage storage = Storage.getInstance();
            storage.setForegroundDeviceInfoTimestamp(11L);
            storage.setForegroundTracerouteTimestamp(12L);
            storage.setForegroundTracerouteTimestampWiFi(13L);
            assertEquals(11L, storage.getForegroundDeviceInfoTimestamp());
            assertEquals(12L, storage.getForegroundTracerouteTimestamp());
            assertEquals(13L, storage.getForegroundTracerouteTimestampWiFi());
        } finally {
            // Putting the saved database back keeps later tests on the real tables.
            DatabaseClient.database = database;
        }
    }
}
