package com.obrazo.sdk.workers;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.obrazo.sdk.utils.FileLoggingTree;
import com.obrazo.sdk.utils.PreferencesManager;

/**
 * The {@link MetaWorker} delegates the measurement work to {@link MetaHelp}
 * and stops the running measurement workers when it is stopped.
 */
public class MetaWorker extends Worker {

    public final MetaHelp metaHelp;

    /**
     * Constructs a {@link MetaWorker}.
     *
     * @param appContext   The application context.
     * @param workerParams The parameters for the worker.
     */
    public MetaWorker(@NonNull Context appContext, @NonNull WorkerParameters workerParams) {
        super(appContext, workerParams);
        metaHelp = new MetaHelp(getApplicationContext());
    }

    /**
     * Checks whether background measurement is enabled and then executes the work
     * of {@link MetaHelp}.
     *
     * @return The result of the work execution.
     */
    @NonNull
    @Override
    public Result doWork() {
        // When background measurement is disabled the job still reports success, so WorkManager
        // does not schedule a retry.
        if (!PreferencesManager.getInstance().getIsBackgroundMeasurementEnabled()) {
            return Result.success();
        }

        // Both flags default to false when the input data lacks them; the four trailing false
        // arguments to MetaHelp.doWork never vary here.
        boolean isAppOpen = getInputData().getBoolean("isAppOpen", false);
        boolean isClosed = getInputData().getBoolean("isClosed", false);

        return metaHelp.doWork(isAppOpen, isClosed, false, false, false, false);
    }

    /**
     * Called when the worker is stopped. This method flags {@link MetaHelp} to cancel
     * and stops any running measurement workers.
     */
    @Override
    public void onStopped() {
        super.onStopped();

        // The shared static logger is created here if nothing has set it yet, so it is non-null
        // from this point on.
        if (MetaHelp.tree == null) {
            MetaHelp.tree = new FileLoggingTree(getApplicationContext());
        }

        // The cancel flag is raised before the child workers are stopped.
        metaHelp.shouldCancel = true;


        // Only child workers that MetaHelp has created are stopped; a null entry is skipped.
        if (metaHelp.pageLoadMetricsWorker != null) {
            metaHelp.pageLoadMetricsWorker.onStopped(true);
        }
        if (metaHelp.videoMetricsWorker != null) {
            metaHelp.videoMetricsWorker.onStopped(true);
        }
        if (metaHelp.fileTransferMetricsWorker != null) {
            metaHelp.fileTransferMetricsWorker.onStopped(true);
        }
        if (metaHelp.collectGameWorker != null) {
            metaHelp.collectGameWorker.onStopped(true);
        }
        if (metaHelp.loadedLatencyWorker != null) {
            metaHelp.loadedLatencyWorker.onStopped(true);
        }
    }
}
