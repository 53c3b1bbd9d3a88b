package com.obrazo;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.work.impl.WorkManagerImpl;

import com.obrazo.host.HostRunner;
import com.obrazo.host.StandInMap;
import com.obrazo.host.StartApp;
import com.obrazo.ping.fragment.ServerFragment;
import com.obrazo.sdk.database.DatabaseClient;
import com.obrazo.sdk.database.SDKRoomDatabase;
import com.obrazo.sdk.networking.ApiClient;
import com.obrazo.sdk.utils.FirstLaunch;
import com.obrazo.sdk.utils.PreferencesManager;
import com.obrazo.sdk.utils.SettingsManager;
import com.obrazo.sdk.utils.Storage;
import com.obrazo.sdk.utils.ThreadPoolProvider;
import com.obrazo.sdk.utils.TrackingHelper;
import com.obrazo.utils.Utils;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import io.reactivex.schedulers.Schedulers;
import standin.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Each test is one process start: the app is created by the host (providers first, then App.onCreate) against the
 * stand-in server, and the process-wide singletons are dropped afterwards as a new process would have them. Each
 * test class has a stand-in server of its own, so what one class posts or breaks there stays with it.
 */
@RunWith(HostRunner.class)
public abstract class HostTestBase {
    protected static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StartApp.serve();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** The process ends: SDK jobs finish (else they reach the next test), Rx timers stop, the singletons go. */
    @After
    public void endProcess() throws Exception {
        settle(200);
        await("the SDK's jobs", 10000, () -> ((ThreadPoolExecutor) ThreadPoolProvider.getInstance().executor).getActiveCount() == 0);
        Schedulers.shutdown();
        Schedulers.start();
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
        ServerFragment.latencyDao = null;
        Utils.instance = null;
        setStatic(EventBus.class, "defaultInstance", null);
        StandInMap.uninstall();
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
        await(what, timeoutMillis, 0, condition);
    }

    /** As above, the main looper's clock moving on stepMillis each turn (for the screens' delayed steps). */
    protected static void await(String what, long timeoutMillis, long stepMillis, Callable<Boolean> condition)
            throws Exception {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!Boolean.TRUE.equals(condition.call())) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            idleFor(stepMillis);
            Thread.sleep(20);
        }
    }

    /** Runs what the main looper has due now. */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Moves the main looper's clock on, running what comes due. */
    protected static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Live threads of scheduled executors, idle or at work. */
    protected static long schedulerThreads() {
        return Thread.getAllStackTraces().values().stream().filter(stack -> Arrays.stream(stack)
                .anyMatch(frame -> frame.getClassName().startsWith("java.util.concurrent.ScheduledThreadPoolExecutor"))).count();
    }

    /** The text of root's view with this id. */
    protected static String textOf(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
