/*
 * Posts the full connection-metric table to the reporting URL from the current settings with a
 * blocking Retrofit call. Every return path reports success, so WorkManager does not retry this
 * work; rows that fail to upload simply remain in the table for a later run.
 */
package com.obrazo.sdk.workers;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.obrazo.sdk.database.DatabaseClient;
import com.obrazo.sdk.database.dao.ConnectionMetricDAO;
import com.obrazo.sdk.networking.ApiClient;
import com.obrazo.sdk.networking.UrlProvider;
import com.obrazo.sdk.networking.beans.request.ConnectionMetric;
import com.obrazo.sdk.networking.beans.response.Settings;
import com.obrazo.sdk.utils.SettingsManager;

import java.io.IOException;
import java.util.List;

import retrofit2.Response;

/**
 * Uploads every stored connection metric in one synchronous request and deletes the sent rows only
 * when the server accepts it.
 */
public class SendConnectionMetricsWorker  extends Worker {

    public SendConnectionMetricsWorker(@NonNull Context appContext, @NonNull WorkerParameters workerParams) {
        super(appContext, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        try {
            // With no database open there is nothing to read, and success is still returned.
            if (DatabaseClient.getAppDatabase() == null) {
                return Result.success();
            }

            ConnectionMetricDAO connectionMetricDAO = DatabaseClient.getAppDatabase().connectionMetricDAO();
            List<ConnectionMetric> metrics = connectionMetricDAO.getAll();

            // An empty table sends no request.
            if (metrics.size() == 0) {
                return Result.success();
            }

            try {
                Settings settings = SettingsManager.getInstance().getSettings();
                Response<Void> response = ApiClient.apiService().sendConnectionMetrics(metrics, UrlProvider.getReportingUrl(settings)).execute();
                // A non-2xx reply or an IOException leaves every row in place. Unlike the other
                // senders, this one sets no sending flag.
                if (response.isSuccessful()) {
                    // Deletes only the rows read above; rows stored while the request ran stay.
                    connectionMetricDAO.delete(metrics);
                }
            } catch (IOException ignored) {

            }
        } catch (OutOfMemoryError | Exception ignored) {

        }
        return Result.success();
    }

}
