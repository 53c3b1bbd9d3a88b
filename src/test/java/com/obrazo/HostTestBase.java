package com.obrazo;

import android.os.Looper;

import androidx.work.impl.WorkManagerImpl;

import com.obrazo.host.HostRunner;
import com.obrazo.host.StartApp;
import com.obrazo.sdk.database.DatabaseClient;
import com.obrazo.sdk.database.SDKRoomDatabase;
import com.obrazo.sdk.networking.ApiClient;
import com.obrazo.sdk.utils.FirstLaunch;
import com.obrazo.sdk.utils.PreferencesManager;
import com.obrazo.sdk.utils.SettingsManager;
import com.obrazo.sdk.utils.Storage;
import com.obrazo.sdk.utils.TrackingHelper;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import standin.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Each test is one process start: the app is created by the host (providers first, then App.onCreate) against the
 * stand-in server, and the process-wide singletons are dropped afterwards as a new process would have them.
 */
@RunWith(HostRunner.class)
public abstract class HostTestBase {
    protected static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        if (server == null) {
            server = StandInServer.start(0);
            System.setProperty("obrazo.apiUrl", server.apiUrl());
            System.setProperty("obrazo.metricsUrl", server.url());
        }
    }

    @After
    public void endProcess() throws Exception {
        WorkManagerImpl workManager = WorkManagerImpl.getInstance();
        if (workManager != null) {
            workManager.cancelAllWork();
            workManager.getWorkDatabase().close();
        }
        for (String field : new String[]{"sDelegatedInstance", "sDefaultInstance"}) {
            setStatic(WorkManagerImpl.class, field, null);
        }
        if (SDKRoomDatabase.databaseInstance != null) {
            SDKRoomDatabase.databaseInstance.close();
        }
        SDKRoomDatabase.databaseInstance = null;
        DatabaseClient.instance = null;
        DatabaseClient.database = null;
        SettingsManager.instance = null;
        PreferencesManager.instance = null;
        Storage.instance = null;
        FirstLaunch.instance = null;
        TrackingHelper.instance = null;
        ApiClient.apiService = null;
    }

    static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Runs the main looper while background work (network, database, workers) hands results back. */
    protected static void settle(long millis) throws InterruptedException {
        StartApp.settle(millis);
    }

    /** Runs the main looper until the condition holds, failing after the timeout. */
    protected static void await(String what, long timeoutMillis, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!Boolean.TRUE.equals(condition.call())) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
