/*
 * Periodic WorkManager job that measures how long the device spends on each access technology.
 * doWork skips the run when the database or settings are absent, when measurements are disabled,
 * or when the last run is too recent. Otherwise it samples the technology at a fixed frequency
 * over a 180-second window and stores one passive-time row per sample. The scheduler thread
 * releases doneLatch after the last sample. The rows are then summed per technology into a
 * ConnectionMetric, both time tables are cleared, and the run timestamp is stored.
 */
package com.obrazo.sdk.workers;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.obrazo.sdk.database.ConnectionTimePassive;
import com.obrazo.sdk.database.ConnectionType;
import com.obrazo.sdk.database.DatabaseClient;
import com.obrazo.sdk.database.dao.ConnectionTimeActiveDAO;
import com.obrazo.sdk.database.dao.ConnectionTimePassiveDAO;
import com.obrazo.sdk.networking.beans.request.ConnectionMetric;
import com.obrazo.sdk.networking.beans.response.Settings;
import com.obrazo.sdk.utils.FileLoggingTree;
import com.obrazo.sdk.utils.SettingsManager;
import com.obrazo.sdk.utils.Storage;
import com.obrazo.sdk.utils.TrackingHelper;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class CollectConnectionMetricsWorker extends Worker {

    /**
     * Its doWork is run once per run, before sampling starts.
     */
    public BaseMetricsWorker metricsWorker = new BaseMetricsWorker();
    /**
     * Released once by the sampling task when remainingSamples reaches zero; doWork blocks on it.
     */
    public volatile CountDownLatch doneLatch = new CountDownLatch(1);

    public final ScheduledExecutorService sampleScheduler = Executors.newSingleThreadScheduledExecutor();
    /**
     * Set by doWork before scheduling, then decremented only by the sampling task.
     */
    public int remainingSamples;

    public CollectConnectionMetricsWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        if (DatabaseClient.getAppDatabase() == null) {
            return Result.success();
        }
        ConnectionTimeActiveDAO connectionTimeActiveDAO = DatabaseClient.getAppDatabase().connectionTimeActiveDAO();
        ConnectionTimePassiveDAO connectionTimePassiveDAO = DatabaseClient.getAppDatabase().connectionTimePassiveDAO();

        if (MetaHelp.tree == null) {
            MetaHelp.tree = new FileLoggingTree(getApplicationContext());
        }

        try {
            Settings settings = SettingsManager.getInstance().getSettings();

            if (settings == null) {
                return Result.success();
            }

            if (!settings.connectionMeasurements()) {
                return Result.success();
            }

            long lastConnectionTimestamp = Storage.getInstance().getConnectionTimestamp();
            long currentTimestamp = System.currentTimeMillis();
            int samplingIntervalSeconds = settings.connectionMeasurementPeriodicity();
            // Periodicity is multiplied by 45 s, so 20 gives 900,000 ms. Because of abs, a stored
            // timestamp up to that far in the future also skips the run.
            long samplingInterval = samplingIntervalSeconds * 45 * 1000L;
            if (Math.abs(lastConnectionTimestamp - currentTimestamp) < samplingInterval) {
                return Result.success();
            }

            metricsWorker.doWork(getApplicationContext());

            // Resets TrackingHelper's active-technology tracking before the passive sampling
            // window begins.
            TrackingHelper.getInstance().activeAccessTechnologyLastChangeTime = 0;
            TrackingHelper.getInstance().activeAccessTechnology = ConnectionType.UNKNOWN;

            int samplingFrequencySeconds = settings.connectionMeasurementFrequency() != null
                ? settings.connectionMeasurementFrequency()
                : 30;
            // A 180-second window: a frequency of 30 gives 6 samples, and one over 180 gives a
            // single sample. A frequency of 0 throws here; the outer catch returns success without
            // updating the timestamp.
            remainingSamples = 180 / samplingFrequencySeconds;

            TrackingHelper trackingHelper = TrackingHelper.getInstance();
            // The first sample runs immediately, then one every frequency seconds. With frequency
            // 30, samples fall at 0, 30, ..., 150 s, and the sixth releases the latch.
            ScheduledFuture<?> sampleFuture = sampleScheduler.scheduleAtFixedRate(
                () -> sampleAccessTech(trackingHelper, settings, connectionTimePassiveDAO),
                0,
                samplingFrequencySeconds * 1000,
                TimeUnit.MILLISECONDS
            );

            // Blocks the worker thread for the whole window; an interrupt ends the wait early, and
            // the samples collected so far are processed as they are.
            try {
                doneLatch.await();
            } catch (InterruptedException e) {
            }

            // Rows are aggregated before both tables are cleared, and the timestamp is stored
            // last. A run that throws before this point therefore leaves the previous timestamp in
            // place.
            sampleFuture.cancel(true);
            sampleScheduler.shutdown();
            uploadConnectionMetrics(getApplicationContext());
            connectionTimeActiveDAO.deleteAll();
            connectionTimePassiveDAO.deleteAll();

            Storage.getInstance().setConnectionTimestamp(System.currentTimeMillis());
        } catch (OutOfMemoryError | Exception exception) {
        }

        return Result.success();
    }

    private void sampleAccessTech(TrackingHelper trackingHelper, Settings settings, ConnectionTimePassiveDAO connectionTimePassiveDAO) {
        try {
            ConnectionType newType = trackingHelper.getAccessTechnology(getApplicationContext());

            ConnectionTimePassive connectionTimePassive = new ConnectionTimePassive();
            connectionTimePassive.connectionType(newType);
            // Each row's duration is the configured frequency, not the measured elapsed time, so
            // totals equal the sample count times the frequency.
            connectionTimePassive.duration(settings.connectionMeasurementFrequency() != null
                ? settings.connectionMeasurementFrequency()
                : 30);

            connectionTimePassiveDAO.insert(connectionTimePassive);

            remainingSamples -= 1;
            if (remainingSamples <= 0) {
                doneLatch.countDown();
            }
        } catch (OutOfMemoryError | Exception ignored) {
        }
    }

    @Override
    public void onStopped() {
        super.onStopped();

        if (MetaHelp.tree == null) {
            MetaHelp.tree = new FileLoggingTree(getApplicationContext());
        }
    }

    /**
     * Sums the stored passive rows per technology and fills device info into the resulting
     * ConnectionMetric.
     */
    public final void uploadConnectionMetrics(Context context) {
        try {
            if (DatabaseClient.getAppDatabase() == null) return;
            ConnectionMetric connectionMetric = new ConnectionMetric();

            List<ConnectionTimePassive> all = DatabaseClient.getAppDatabase().connectionTimePassiveDAO().getAll();

            int timePassive2gTotal = 0,
                    timePassive3gTotal = 0,
                    timePassive4gTotal = 0,
                    timePassiveWifiTotal = 0,
                    timePassiveUnknownTotal = 0;

            for (ConnectionTimePassive connectionTimePassive : all) {
                switch (connectionTimePassive.connectionType()) {
                    case TWO_G:
                        timePassive2gTotal += connectionTimePassive.duration();
                        break;
                    case THREE_G:
                        timePassive3gTotal += connectionTimePassive.duration();
                        break;
                    // FOUR_G_CA time is counted as 4G; a type that matches no case is left out of
                    // every total.
                    case FOUR_G_CA:
                    case FOUR_G:
                        timePassive4gTotal += connectionTimePassive.duration();
                        break;
                    case WIFI:
                        timePassiveWifiTotal += connectionTimePassive.duration();
                        break;
                    case UNKNOWN:
                        timePassiveUnknownTotal += connectionTimePassive.duration();
                        break;
                }
            }

            connectionMetric.connectionTimePassive2g(timePassive2gTotal);
            connectionMetric.connectionTimePassive3g(timePassive3gTotal);
            connectionMetric.connectionTimePassive4g(timePassive4gTotal);
            connectionMetric.connectionTimePassiveWifi(timePassiveWifiTotal);
            connectionMetric.noConnectionTimePassive(timePassiveUnknownTotal);
            // The total covers connected time only: rows WIFI 30, WIFI 30 and UNKNOWN 30 give wifi
            // 60, no-connection 30 and a total of 60.
            connectionMetric.totalTimePassive(
                    timePassive2gTotal + timePassive3gTotal + timePassive4gTotal + timePassiveWifiTotal);

            BaseMetricsWorker.collectDeviceInfo(context, connectionMetric);
        } catch (OutOfMemoryError | Exception ignored) {
        }
    }
}
