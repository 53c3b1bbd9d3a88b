package com.obrazo.sdk.workers;

import android.content.Context;

import androidx.work.ListenableWorker;
import androidx.work.PeriodicWorkRequest;

import com.obrazo.sdk.database.DatabaseClient;
import com.obrazo.sdk.networking.UrlProvider;
import com.obrazo.sdk.networking.beans.response.Settings;
import com.obrazo.sdk.utils.FileLoggingTree;
import com.obrazo.sdk.utils.PreferencesManager;
import com.obrazo.sdk.utils.SettingsManager;
import com.obrazo.sdk.utils.Storage;
import com.obrazo.sdk.utils.ThreadPoolProvider;

import java.util.UUID;
import java.util.concurrent.Future;

/**
 * One background measurement cycle, run by {@link MetaWorker}: each measurement whose last run
 * (Storage timestamps) is at least its periodicity ago runs, one after the other, then the upload
 * workers send what is stored. Passive connection time is sampled by its own periodic work
 * (CollectConnectionMetricsWorker, scheduled by TrackingManager).
 * <p>
 * Periodicities (minutes) come from the settings: page load pageLoadPeriodicityMeasurement, video
 * videoBackgroundPeriodicityMeasurement, CDN download fileTransferPeriodicityTimer (null = not
 * measured). Cell info, game pings and loaded latency have no setting and run at most once per
 * MetaWorker period. The page and video measurements use the connection test's pages, video and
 * timeouts; the CDN download fetches {@link #CDN_FILE_PATH} from the settings server.
 */
public class MetaHelp {

    /**
     * File of the CDN download measurement, relative to the settings URL.
     */
    public static final String CDN_FILE_PATH = "files/cdn-512k.bin";
    /**
     * Download timeout (s) stored when none is: CollectCdnDownloadMetricsWorker reads it from the
     * preferences, and 0 would end every download at once.
     */
    public static final long DEFAULT_FILE_TRANSFER_TIMEOUT_SECONDS = 30;
    /**
     * The video may play this many times its length before it counts as a stream failure.
     */
    public static final int VIDEO_DURATION_MULTIPLIER = 2;
    public static final String VIDEO_SOURCE = "YouTube";
    /**
     * Gap for the measurements without a periodicity setting: the MetaWorker period.
     */
    public static final long CYCLE_MILLIS = PeriodicWorkRequest.MIN_PERIODIC_INTERVAL_MILLIS;

    public static FileLoggingTree tree;

    public final Context context;
    public String measurementSequenceId;
    /**
     * Raised by MetaWorker.onStopped: no further measurement or upload starts.
     */
    public volatile boolean shouldCancel;

    /**
     * The measurement running now (or last run), for MetaWorker.onStopped.
     */
    public volatile CollectPageLoadMetricsWorker pageLoadMetricsWorker;
    public volatile CollectVideoMetricsWorker videoMetricsWorker;
    public volatile CollectGameWorker collectGameWorker;
    public volatile CollectCdnDownloadMetricsWorker fileTransferMetricsWorker;
    public volatile CollectGameWorker loadedLatencyWorker;

    public MetaHelp(Context context) {
        this.context = context;
    }

    /**
     * Runs the cycle on the calling (worker) thread. The flags say how the measurements are made:
     * app in the foreground, tracking started from the background, the phone's call state, and
     * a run started by the app's foreground observer.
     */
    public ListenableWorker.Result doWork(boolean isAppOpen, boolean isClosed, boolean isAfterCall,
                                          boolean isOnCall, boolean isRinging, boolean isForegroundObserver) {
        if (tree == null) {
            tree = new FileLoggingTree(context);
        }
        if (DatabaseClient.getAppDatabase() == null) {
            DatabaseClient.getInstance(context.getApplicationContext());
        }
        Settings settings = SettingsManager.getInstance().getSettings();
        if (settings == null) {
            return ListenableWorker.Result.success();
        }

        measurementSequenceId = UUID.randomUUID().toString();
        BaseMetricsWorker.isAppOpen = isAppOpen;
        BaseMetricsWorker.isClosed = isClosed;
        BaseMetricsWorker.isConnectionTest = false;
        BaseMetricsWorker.isAfterCall = isAfterCall;
        BaseMetricsWorker.isOnCall = isOnCall;
        BaseMetricsWorker.isRinging = isRinging;
        BaseMetricsWorker.isForegroundObserver = isForegroundObserver;

        Storage storage = Storage.getInstance();
        storage.setMetaWorkerLaunchTime(System.currentTimeMillis());

        if (!shouldCancel && isDue(storage.getCellInfoReportingPeriodicity(), CYCLE_MILLIS)) {
            CollectCellInfoMetricsWorker cellInfoWorker = new CollectCellInfoMetricsWorker();
            cellInfoWorker.measurementSequenceId = measurementSequenceId;
            cellInfoWorker.doWork(context);
            storage.setCellInfoReportingPeriodicity(System.currentTimeMillis());
        }

        if (!shouldCancel && settings.connectionTestPageLoadUrl != null
                && isDue(storage.getPageLoadTimestamp(), minutes(settings.pageLoadPeriodicityMeasurement()))) {
            boolean measured = false;
            for (String url : settings.connectionTestPageLoadUrl.split(",")) {
                if (shouldCancel) {
                    break;
                }
                if (url.trim().isEmpty()) {
                    continue;
                }
                CollectPageLoadMetricsWorker worker = pageLoadMetricsWorker = new CollectPageLoadMetricsWorker();
                worker.measurementSequenceId = measurementSequenceId;
                worker.pageUrl = url.trim();
                worker.timeout = settings.connectionTestPageLoadTimeout;
                worker.doWork(context);
                worker.scheduler.shutdown();
                measured |= worker.success;
            }
            if (measured && !shouldCancel) {
                storage.setPageLoadTimestamp(System.currentTimeMillis());
            }
        }

        if (!shouldCancel && settings.connectionTestVideoUrl != null
                && isDue(storage.getVideoTimestamp(), minutes(settings.videoBackgroundPeriodicityMeasurement()))) {
            CollectVideoMetricsWorker worker = videoMetricsWorker = new CollectVideoMetricsWorker();
            worker.measurementSequenceId = measurementSequenceId;
            worker.url = settings.connectionTestVideoUrl;
            worker.videoSource = VIDEO_SOURCE;
            worker.startTimeoutSeconds = settings.connectionTestVideoTimeout;
            worker.durationMultiplier = VIDEO_DURATION_MULTIPLIER;
            worker.doWork(context);
            // Stops and releases the player, which an ended video leaves in place.
            worker.onStopped(false);
            worker.pollExecutor.shutdown();
            worker.abortExecutor.shutdown();
            worker.timeoutExecutor.shutdown();
            worker.spareExecutor.shutdown();
            if (worker.success && !shouldCancel) {
                storage.setVideoTimestamp(System.currentTimeMillis());
            }
        }

        if (!shouldCancel && isDue(storage.getCdnDownloadTimestamp(), minutes(settings.fileTransferPeriodicityTimer()))) {
            if (PreferencesManager.getInstance().getFileTransferTimeout() <= 0) {
                PreferencesManager.getInstance().putFileTransferTimeout(DEFAULT_FILE_TRANSFER_TIMEOUT_SECONDS);
            }
            CollectCdnDownloadMetricsWorker worker = fileTransferMetricsWorker = new CollectCdnDownloadMetricsWorker();
            worker.measurementSequenceId = measurementSequenceId;
            worker.downloadUrl = UrlProvider.getSettingUrl(settings) + CDN_FILE_PATH;

            // Loaded latency: the game servers are pinged while the download loads the connection.
            Future<?> loadedLatency = null;
            if (isDue(storage.getLoadedLatencyTimestamp(), CYCLE_MILLIS)) {
                CollectGameWorker latencyWorker = loadedLatencyWorker = new CollectGameWorker();
                latencyWorker.measurementSequenceId = measurementSequenceId;
                latencyWorker.isUnderAdditionalLoad = true;
                loadedLatency = ThreadPoolProvider.getInstance().addCallable(() -> {
                    latencyWorker.doWork(context);
                    return null;
                });
            }
            worker.doWork(context);
            worker.accessTechScheduler.shutdown();
            worker.downloadScheduler.shutdown();
            if (worker.success && !shouldCancel) {
                storage.setCdnDownloadTimestamp(System.currentTimeMillis());
            }
            if (loadedLatency != null) {
                try {
                    loadedLatency.get();
                } catch (Exception ignored) {
                }
                if (loadedLatencyWorker.success && !shouldCancel) {
                    storage.setLoadedLatencyTimestamp(System.currentTimeMillis());
                }
            }
        }

        if (!shouldCancel && isDue(storage.getGameTimestamp(), CYCLE_MILLIS)) {
            CollectGameWorker worker = collectGameWorker = new CollectGameWorker();
            worker.measurementSequenceId = measurementSequenceId;
            worker.doWork(context);
            if (worker.success && !shouldCancel) {
                storage.setGameTimestamp(System.currentTimeMillis());
            }
        }

        if (!shouldCancel) {
            upload();
        }
        return ListenableWorker.Result.success();
    }

    /**
     * Each upload worker posts its table's unsent rows and returns when the answer is handled.
     */
    private void upload() {
        BaseMetricsWorker[] uploaders = {
                new SendPageLoadMetricsWorker(),
                new SendVideoMetricsWorker(),
                new SendFileTransferMetricsWorker(),
                new SendCellInfoMetricsWorker(),
                new SendCoverageMetricsWorker(),
                new SendGameMetricsWorker(),
                new SendDataUsageMetricsWorker(),
                new SendVoiceCallWorker(),
                new SendWifiInfoMetricsWorker(),
                new SentDeviceInfoWorker(),
                new SentTraceRouteWorker()
        };
        for (BaseMetricsWorker uploader : uploaders) {
            if (shouldCancel) {
                return;
            }
            uploader.doWork(context);
        }
    }

    /**
     * Periodicity in minutes to milliseconds; -1 (never due) when not set.
     */
    private static long minutes(Integer periodicity) {
        return periodicity != null ? periodicity * 60 * 1000L : -1;
    }

    /**
     * Due when at least gapMillis lie between the last run and now (either way, as the other
     * timestamp checks of the SDK compare them).
     */
    private static boolean isDue(long lastRun, long gapMillis) {
        return gapMillis >= 0 && Math.abs(System.currentTimeMillis() - lastRun) >= gapMillis;
    }
}
