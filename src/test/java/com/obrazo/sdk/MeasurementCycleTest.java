/*
 * Runs the SDK's background measurement workers in the test app and checks what reaches the upload
 * server and the Room tables. Most tests first authorize through TrackingManagerTest.authorize.
 * They then run a worker either through WorkManager with runWorker or by calling its doWork on a
 * CompletableFuture thread. Changed settings are stored through SettingsManager before the worker
 * reads them, and uploads are read back per endpoint, filtered to this client. Tests that start
 * sampling or player threads compare schedulerThreads with a count taken beforehand, so each run
 * must end the threads it started.
 */
package com.obrazo.sdk;

import android.content.Context;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.google.gson.JsonObject;
import com.obrazo.HostTestBase;
import com.obrazo.sdk.database.DatabaseClient;
import com.obrazo.sdk.database.VideoLoadScore;
import com.obrazo.sdk.networking.beans.request.ConnectionMetric;
import com.obrazo.sdk.networking.beans.request.PageLoadMetric;
import com.obrazo.sdk.networking.beans.request.VideoMetric;
import com.obrazo.sdk.networking.beans.response.Settings;
import com.obrazo.sdk.utils.SettingsManager;
import com.obrazo.sdk.utils.Storage;
import com.obrazo.sdk.utils.ThreadPoolProvider;
import com.obrazo.sdk.workers.BaseMetricsWorker;
import com.obrazo.sdk.workers.CollectConnectionMetricsWorker;
import com.obrazo.sdk.workers.CollectPageLoadMetricsWorker;
import com.obrazo.sdk.workers.CollectVideoMetricsWorker;
import com.obrazo.sdk.workers.MetaWorker;
import com.obrazo.sdk.workers.SendConnectionMetricsWorker;
import com.obrazo.sdk.workers.TrackingManager;
import com.obrazo.sdk.youtube.player.YouTubePlayerBridge;

import org.junit.Test;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ThreadPoolExecutor;

import static com.obrazo.sdk.TrackingManagerTest.authorize;
import static com.obrazo.sdk.TrackingManagerTest.uploads;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The background measurements (MetaWorker cycle, passive connection time, video) against the stand-in. */
public class MeasurementCycleTest extends HostTestBase {

    @Test
    public void backgroundCycleMeasuresTheDueDownloadAndUploadsIt() throws Exception {
        // Page load and video were measured just now; the CDN download has never run.
        Storage.getInstance().setPageLoadTimestamp(System.currentTimeMillis());
        Storage.getInstance().setVideoTimestamp(System.currentTimeMillis());

        // Authorizing stores a token and fetches settings before the worker runs.
        authorize();

        // One run of the work TrackingManager schedules, as the job scheduler starts it.
        assertEquals(WorkInfo.State.SUCCEEDED,
                runWorker(MetaWorker.class, new Data.Builder().putBoolean("isAppOpen", true).build()));

        // uploads keeps only this client's rows, so exactly one download row must have been
        // posted.
        List<JsonObject> rows = uploads("file_transfer_metric");
        assertEquals(1, rows.size());
        JsonObject row = rows.get(0);
        assertTrue(row.get("isFileDownLoaded").getAsBoolean());
        assertEquals(512, row.get("fileSize").getAsLong());
        // The file is served by the test server, so its address is the server URL followed by
        // files/cdn-512k.bin, and its size is asserted as 512.
        assertEquals(server.url() + "files/cdn-512k.bin", row.get("serverIdFileLoad").getAsString());
        // A successful upload leaves no unsent file transfer rows, and the download time is
        // recorded in Storage.
        assertTrue(DatabaseClient.getAppDatabase().fileTransferMetricDAO().getNotSentMetric().isEmpty());
        assertTrue(Storage.getInstance().getCdnDownloadTimestamp() > 0);
        // No page load row is posted because its timestamp was set to now.
        assertEquals(0, uploads("page_load_metric").size());
    }

    @Test
    public void sampledConnectionTimeIsUploaded() throws Exception {
        authorize();
        // One sample per three-minute window, so the window closes with its first sample.
        Settings settings = SettingsManager.getInstance().getSettings();
        // The changed frequency only takes effect once the modified settings are stored again
        // through putSettings, before the worker runs.
        SettingsManager.getInstance().putSettings(settings.connectionMeasurementFrequency(180));

        // The collect worker writes one connection row, and the separate send worker then uploads
        // it.
        assertEquals(WorkInfo.State.SUCCEEDED, runWorker(CollectConnectionMetricsWorker.class, Data.EMPTY));
        assertEquals(1, DatabaseClient.getAppDatabase().connectionMetricDAO().getAll().size());
        assertEquals(WorkInfo.State.SUCCEEDED, runWorker(SendConnectionMetricsWorker.class, Data.EMPTY));

        List<JsonObject> rows = uploads("connection_metric");
        assertEquals(1, rows.size());
        // With a 180-second frequency, the single sample's connected time and no-connection time
        // must add up to the full 180.
        assertEquals(180, rows.get(0).get("totalTimePassive").getAsInt() + rows.get(0).get("noConnectionTimePassive").getAsInt());
        // After a successful send the connection table is empty.
        assertTrue(DatabaseClient.getAppDatabase().connectionMetricDAO().getAll().isEmpty());
    }

    @Test
    public void frequencyLongerThanTheWindowTakesOneSampleAndEndsItsScheduler() throws Exception {
        authorize();
        Settings settings = SettingsManager.getInstance().getSettings();
        // 240 is longer than the three-minute window, so the collector takes one sample and stops.
        SettingsManager.getInstance().putSettings(settings.connectionMeasurementFrequency(240));
        // This is the scheduler thread count before the run; afterwards the count may not stay
        // above it.
        long schedulers = schedulerThreads();

        assertEquals(WorkInfo.State.SUCCEEDED, runWorker(CollectConnectionMetricsWorker.class, Data.EMPTY));
        assertEquals(1, DatabaseClient.getAppDatabase().connectionMetricDAO().getAll().size());
        // The thread can end after the worker reports success, so the count is polled for up to 5
        // seconds rather than checked once.
        await("the sampling thread's end", 5000, () -> schedulerThreads() <= schedulers);
    }

    @Test
    public void metricStoredWhileItsUploadIsInFlightIsKept() throws Exception {
        authorize();
        ConnectionMetric sent = new ConnectionMetric();
        sent.connectionTimePassiveWifi = 120;
        // collectDeviceInfo stores the metric, so this row is in the table before the send starts.
        BaseMetricsWorker.collectDeviceInfo(TrackingManager.context(), sent);
        ConnectionMetric later = new ConnectionMetric();
        later.connectionTimePassiveWifi = 60;
        // The second row is stored while the upload request is in flight, just before the server
        // answers.
        server.beforeNextUploadAnswer(() -> BaseMetricsWorker.collectDeviceInfo(TrackingManager.context(), later));

        assertEquals(WorkInfo.State.SUCCEEDED, runWorker(SendConnectionMetricsWorker.class, Data.EMPTY));
        List<JsonObject> rows = uploads("connection_metric");
        assertEquals(1, rows.size());
        // Only the row that was present when the send began is posted.
        assertEquals(120, rows.get(0).get("connectionTimePassiveWifi").getAsInt());
        List<ConnectionMetric> kept = DatabaseClient.getAppDatabase().connectionMetricDAO().getAll();
        assertEquals(1, kept.size());
        // The later row must survive the send's cleanup, so removing the sent rows must not remove
        // rows stored after the upload started.
        assertEquals(60, kept.get(0).connectionTimePassiveWifi);
    }

    @Test
    public void videoWorkerTurnsPlayerEventsIntoScoreAndMetric() throws Exception {
        authorize();
        Settings settings = SettingsManager.getInstance().getSettings();
        long schedulers = schedulerThreads();
        CollectVideoMetricsWorker worker = new CollectVideoMetricsWorker();
        // doWork blocks until the measurement ends, so it runs on another thread while the test
        // plays the page's part.
        CompletableFuture<Void> done = CompletableFuture.runAsync(
                () -> worker.doWork(TrackingManager.context(), settings.connectionTestVideoUrl, 15, 1));
        // Events can only be sent once the worker has created its player, so the test waits for
        // it.
        await("player", 10000, () -> worker.player != null);

        YouTubePlayerBridge bridge = worker.playerView.getBridge();
        page(bridge::sendReady);
        // A duration of "30" seconds is recorded as a videoLength of 30000 milliseconds.
        page(() -> bridge.sendVideoDuration("30"));
        // BUFFERING comes before PLAYING, with page's pauses between them, so the time to start
        // and the initial buffering time are both nonzero.
        page(() -> bridge.sendStateChange("BUFFERING"));
        page(() -> bridge.sendStateChange("PLAYING"));
        // Switching to hd720 while playing makes the 720p quality time nonzero.
        page(() -> bridge.sendPlaybackQualityChange("hd720"));
        page(() -> bridge.sendStateChange("ENDED"));
        await("measurement", 10000, done::isDone);

        // The score row may be written after doWork returns, so it is awaited.
        await("score", 5000, () -> !DatabaseClient.getAppDatabase().videoScoreDao().getAll().isEmpty());
        VideoLoadScore score = DatabaseClient.getAppDatabase().videoScoreDao().getAll().get(0);
        assertTrue(score.score() > 9 && score.score() < 10);
        List<VideoMetric> metrics = DatabaseClient.getAppDatabase().videoDao().getNotSentVideoMetric();
        assertEquals(1, metrics.size());
        VideoMetric metric = metrics.get(0);
        assertEquals(settings.connectionTestVideoUrl, metric.fileUrl);
        assertEquals(30000, metric.videoLength);
        assertTrue(metric.videoTimeToStart > 0 && metric.videoInitialBufferingTime > 0);
        assertTrue(metric.videoQualityTime720p > 0);
        assertTrue(!metric.isVideoFailsToStart && !metric.inStreamFailure);

        // As the connection test screen ends its run.
        worker.onStopped(true);
        // The scheduler thread count must fall back to its level from before the worker started.
        await("the worker's threads' end", 5000, () -> schedulerThreads() <= schedulers);
    }

    @Test
    public void progressAfterTheTimeoutFinishedTheLoadAddsNoSecondMetric() throws Exception {
        authorize();
        CollectPageLoadMetricsWorker worker = new CollectPageLoadMetricsWorker();
        CompletableFuture<Void> done = CompletableFuture.runAsync(
                () -> worker.doWork(TrackingManager.context(), server.url() + "pages/news.html", 1));
        // The page reports no progress within its second, so the timeout stops and finishes the load.
        await("the timeout", 10000, 100, done::isDone);
        Thread.sleep(1100);

        // The stopped page reports its progress after all.
        shadowOf(worker.webView).getWebChromeClient().onProgressChanged(worker.webView, 100);
        // Waiting until the SDK's pool has no active task lets any work started by the late
        // progress finish before the table is read.
        await("the SDK's jobs", 5000, () -> ((ThreadPoolExecutor) ThreadPoolProvider.getInstance().executor).getActiveCount() == 0);
        List<PageLoadMetric> metrics = DatabaseClient.getAppDatabase().pageLoadDAO().getNotSentMetric();
        // There must be exactly one metric, the failed load from the timeout, and the late 100
        // progress must not add a second row.
        assertEquals(1, metrics.size());
        assertTrue(metrics.get(0).isPageFailsToLoad());
    }

    /** One player event as the page sends it, handed to the main thread, then a little playing time. */
    private static void page(Runnable event) throws InterruptedException {
        event.run();
        idle();
        // The 40 ms sleep gives each player state a measurable duration before the next event
        // arrives.
        Thread.sleep(40);
    }

    /** Runs the worker once through the app's WorkManager and gives its final state. */
    private static WorkInfo.State runWorker(Class<? extends ListenableWorker> type, Data input) throws Exception {
        Context context = TrackingManager.context();
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(type).setInputData(input).build();
        // Enqueuing through WorkManager runs the worker as the app would, with the given input
        // data.
        WorkManager.getInstance(context).enqueue(request);
        // isFinished holds for succeeded, failed and cancelled work, so the polling ends on any
        // outcome, within 30 seconds.
        await("work", 30000,
                () -> WorkManager.getInstance(context).getWorkInfoById(request.getId()).get().getState().isFinished());
        // The state is fetched again because the polling lambda does not keep it.
        return WorkManager.getInstance(context).getWorkInfoById(request.getId()).get().getState();
    }
}
