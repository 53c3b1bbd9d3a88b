/*
 * Sends file-transfer rows that the DAO reports as not sent in a single enqueued Retrofit request,
 * and holds doWork on a latch until the outcome is written back. Before sending, each row is
 * flagged as sending and saved. A 15,000 ms timer on its own HandlerThread cancels the call if no
 * reply arrives. Both callbacks quit that thread and submit a pool task that stops the timer,
 * deletes the batch on a 2xx reply or clears the flag and resaves it otherwise, and counts the
 * latch down.
 */
package com.obrazo.sdk.workers;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.obrazo.sdk.database.DatabaseClient;
import com.obrazo.sdk.database.dao.FileTransferMetricDAO;
import com.obrazo.sdk.networking.ApiClient;
import com.obrazo.sdk.networking.UrlProvider;
import com.obrazo.sdk.networking.beans.request.FileTransferMetric;
import com.obrazo.sdk.networking.beans.response.Settings;
import com.obrazo.sdk.utils.SettingsManager;
import com.obrazo.sdk.utils.ThreadPoolProvider;

import java.util.List;
import java.util.concurrent.CountDownLatch;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SendFileTransferMetricsWorker extends BaseMetricsWorker {

    /**
     * Single-count latch shared between doWork and the pool tasks; it opens only after the rows
     * are deleted or restored.
     */
    public volatile CountDownLatch latch = new CountDownLatch(1);
    /**
     * The timeout runnable reads this field, which is why the local call is copied into it after
     * being built.
     */
    public Call<Void> call;

    @Override
    public void doWork(Context appContext) {
        try {
            if (DatabaseClient.getAppDatabase() == null) {
                return;
            }

            FileTransferMetricDAO fileTransferMetricDAO = DatabaseClient.getAppDatabase().fileTransferMetricDAO();
            List<FileTransferMetric> metrics = fileTransferMetricDAO.getNotSentMetric();

            if (metrics.size() == 0) {
                return;
            }

            // The flag is saved at once, so the stored rows carry the sending flag while the
            // request is in flight.
            for (FileTransferMetric metric : metrics) {
                metric.isSending(true);
            }
            fileTransferMetricDAO.insertAll(metrics);

            final HandlerThread thread = new HandlerThread("CustomTimeoutThread");
            thread.start();

            // Cancels the request if it has not finished within the timeout
            Handler handler = new Handler(thread.getLooper());
            // Retrofit turns a cancel into an onFailure call, so a timed-out upload ends in
            // handleFailure.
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
            Call<Void> call = ApiClient.apiService().sendFileTransferMetrics(metrics, UrlProvider.getReportingUrl(settings));
            this.call = call;
            call.enqueue(new Callback<Void>() {

                private String handleResponse(Handler handler, Response response, FileTransferMetricDAO fileTransferMetricDAO, List<FileTransferMetric> metrics) throws Exception {
                    // Clears the pending timeout once a reply is handled.
                    handler.removeCallbacksAndMessages(null);
                    if (response.isSuccessful()) {
                        // Only the rows uploaded in this batch are deleted; rows stored since
                        // then stay for the next run.
                        fileTransferMetricDAO.delete(metrics);
                    } else {
                        for (FileTransferMetric metric : metrics) {
                            metric.isSending(false);
                        }
                        fileTransferMetricDAO.insertAll(metrics);
                    }
                    latch.countDown();
                    return null;
                }

                @Override
                public void onResponse(Call<Void> call, Response<Void> response) {
                    try {
                        thread.quit();
                        // Database writes are moved off the callback thread onto the shared pool.
                        ThreadPoolProvider.getInstance().addCallable(() -> handleResponse(handler, response, fileTransferMetricDAO, metrics));
                    } catch (OutOfMemoryError | Exception ex) {

                    }
                }

                private String handleFailure(Handler handler, Throwable t, List<FileTransferMetric> metrics, FileTransferMetricDAO fileTransferMetricDAO) throws Exception {
                    handler.removeCallbacksAndMessages(null);
                    // The flag set before sending is cleared and saved, leaving the rows stored
                    // for a later run.
                    for (FileTransferMetric metric : metrics) {
                        metric.isSending(false);
                    }
                    fileTransferMetricDAO.insertAll(metrics);
                    latch.countDown();

                    return null;
                }

                @Override
                public void onFailure(Call<Void> call, Throwable t) {
                    try {
                        thread.quit();
                        ThreadPoolProvider.getInstance().addCallable(() -> handleFailure(handler, t, metrics, fileTransferMetricDAO));
                    } catch (OutOfMemoryError | Exception ex) {

                    }
                }
            });

            try {
                // Blocks until a pool task counts down; an interrupt ends the wait silently.
                latch.await();
            } catch (InterruptedException e) {

            }
        } catch (OutOfMemoryError | Exception ex) {

        }
    }
}
