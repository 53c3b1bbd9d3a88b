/*
 * Sends the unsent Wi-Fi info metrics in one synchronous request on the calling thread, with no
 * separate timeout thread or latch. Rows are flagged as sending and written back first. A 2xx
 * reply deletes them, while a non-2xx reply or an IOException clears the flag and writes them
 * back.
 */
package com.obrazo.sdk.workers;

import android.content.Context;

import com.obrazo.sdk.database.DatabaseClient;
import com.obrazo.sdk.networking.ApiClient;
import com.obrazo.sdk.networking.UrlProvider;
import com.obrazo.sdk.networking.beans.request.WifiInfoMetric;
import com.obrazo.sdk.networking.beans.response.Settings;
import com.obrazo.sdk.utils.SettingsManager;

import java.io.IOException;
import java.util.List;

import retrofit2.Response;

public class SendWifiInfoMetricsWorker extends BaseMetricsWorker {

    @Override
    public void doWork(Context context) {
        try {
            // Without a database, the method returns with nothing sent.
            if (DatabaseClient.getAppDatabase() == null) {
                return;
            }
            List<WifiInfoMetric> metrics = DatabaseClient.getAppDatabase().wifiInfoMetricDAO().getNotSentMetric();

            // An empty list returns before any flagging or network call.
            if (metrics.size() == 0) {
                return;
            }

            for (WifiInfoMetric metric : metrics) {
                metric.isSending(true);
            }

            DatabaseClient.getAppDatabase().wifiInfoMetricDAO().insertAll(metrics);

            try {
                Settings settings = SettingsManager.getInstance().getSettings();
                // execute blocks this thread until the reply arrives or an IOException is thrown.
                Response<Void> response = ApiClient.apiService().sendWifiInfoMetrics(metrics, UrlProvider.getReportingUrl(settings)).execute();
                // A 2xx reply deletes the sent rows. Otherwise they are restored as not sending.
                if (response.isSuccessful()) {
                    DatabaseClient.getAppDatabase().wifiInfoMetricDAO().delete(metrics);
                } else {
                    if (response.errorBody() != null) {
                        // Reads the error body into a string that is discarded.
                        response.errorBody().string();
                    }
                    for (WifiInfoMetric metric : metrics) {
                        metric.isSending(false);
                    }
                    DatabaseClient.getAppDatabase().wifiInfoMetricDAO().insertAll(metrics);
                }
            } catch (IOException e) {
                // IOException from execute or from reading the error body lands here and restores
                // every row to not sending. Any other exception goes to the outer catch and leaves
                // the rows as they were last written.
                for (WifiInfoMetric metric : metrics) {
                    metric.isSending(false);
                }
                DatabaseClient.getAppDatabase().wifiInfoMetricDAO().insertAll(metrics);
            }
        } catch (OutOfMemoryError | Exception ignore) {

        }
    }
}
