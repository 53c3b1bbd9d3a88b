/*
 * Uploads data-usage rows that the DAO reports as not sent in one asynchronous Retrofit call,
 * while doWork blocks on a latch. The rows are flagged as sending and saved first, and a
 * HandlerThread timer cancels the call after 15,000 ms. Retrofit's callback quits that thread and
 * hands the database step to ThreadPoolProvider. That step deletes the rows on a 2xx reply, or
 * clears their flag and saves them otherwise, then releases the latch so doWork can return.
 */
package com.obrazo.sdk.workers;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.obrazo.sdk.database.DatabaseClient;
import com.obrazo.sdk.database.dao.DataUsageMetricDAO;
import com.obrazo.sdk.networking.ApiClient;
import com.obrazo.sdk.networking.UrlProvider;
import com.obrazo.sdk.networking.beans.request.DataUsageMetric;
import com.obrazo.sdk.networking.beans.response.Settings;
import com.obrazo.sdk.utils.SettingsManager;
import com.obrazo.sdk.utils.ThreadPoolProvider;

import java.util.List;
import java.util.concurrent.CountDownLatch;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SendDataUsageMetricsWorker extends BaseMetricsWorker {

    /**
     * Counted down by the pool task once the database step is done; doWork waits on it.
     */
    public volatile CountDownLatch latch = new CountDownLatch(1);
    /**
     * Read by the timeout runnable, which sees only this field, not the local declared below.
     */
    public Call<Void> call;

    @Override
    public void doWork(Context appContext) {
        try {
            if (DatabaseClient.getAppDatabase() == null) {
                return;
            }

            DataUsageMetricDAO dataUsageMetricDAO = DatabaseClient.getAppDatabase().dataUsageMetricDAO();
            List<DataUsageMetric> metrics = dataUsageMetricDAO.getNotSentMetric();

            if (metrics.size() == 0) {
                return;
            }

            for (DataUsageMetric metric : metrics) {
                metric.isSending(true);
            }
            dataUsageMetricDAO.insertAll(metrics);

            // A dedicated looper thread runs only the timeout; both callbacks quit it.
            final HandlerThread thread = new HandlerThread("CustomTimeoutThread");
            thread.start();

            // Cancels the request if it has not finished within the timeout
            Handler handler = new Handler(thread.getLooper());
            // Retrofit reports a cancelled call through onFailure, so a timeout takes the failure
            // path and the rows get their flag cleared.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (call != null) {
                        if (!call.isCanceled()) {
                            call.cancel();
                        }
                    }
                }
            }, 15000);

            Settings settings = SettingsManager.getInstance().getSettings();
            Call<Void> call = ApiClient.apiService().sendDataUsageMetrics(metrics, UrlProvider.getReportingUrl(settings));
            // The local shadows the field, so it must be copied here for the timer to reach it.
            this.call = call;
            call.enqueue(new Callback<Void>() {
                private String handleResponse(Handler handler, Response response, DataUsageMetricDAO dataUsageMetricDAO, List<DataUsageMetric> metrics) throws Exception {
                    // Drops the pending timeout so it cannot cancel a call that has already
                    // finished.
                    handler.removeCallbacksAndMessages(null);
                    if (response.isSuccessful()) {
                        dataUsageMetricDAO.delete(metrics);
                    } else {
                        for (DataUsageMetric metric : metrics) {
                            metric.isSending(false);
                        }
                        dataUsageMetricDAO.insertAll(metrics);
                    }

                    latch.countDown();
                    return null;
                }
                private String handleFailure(Handler handler, Throwable t, List<DataUsageMetric> metrics, DataUsageMetricDAO dataUsageMetricDAO) throws Exception {
                    handler.removeCallbacksAndMessages(null);
                    for (DataUsageMetric metric : metrics) {
                        metric.isSending(false);
                    }
                    dataUsageMetricDAO.insertAll(metrics);
                    latch.countDown();
                    return null;
                }
                @Override
                public void onResponse(Call<Void> call, Response<Void> response) {
                    thread.quit();
                    try {
                        // The database step runs on the pool rather than on the thread Retrofit
                        // calls back on.
                        ThreadPoolProvider.getInstance().addCallable(() -> handleResponse(handler, response, dataUsageMetricDAO, metrics));
                    } catch (OutOfMemoryError | Exception ex) {

                    }
                }

                @Override
                public void onFailure(Call<Void> call, Throwable t) {
                    thread.quit();
                    try {
                        ThreadPoolProvider.getInstance().addCallable(() -> handleFailure(handler, t, metrics, dataUsageMetricDAO));
                    } catch (OutOfMemoryError | Exception ex) {

                    }
                }
            });

            try {
                // Returns once a pool task counts down, or when the thread is interrupted.
                latch.await();
            } catch (InterruptedException e) {

            }
        } catch (OutOfMemoryError | Exception ex) {

        }
    }
}
