/*
 * Sends the video metrics that have not been sent yet as one batch and waits for the result before
 * returning. The rows are flagged as sending, and an enqueued request runs against a 15-second
 * cancel timer on its own handler thread. Each callback stops that thread and does the database
 * work on the shared pool: a 2xx reply deletes the rows, and any other result clears the flag and
 * writes them back. The latch ties the blocking doWork to that asynchronous outcome.
 */
package com.obrazo.sdk.workers;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.obrazo.sdk.database.DatabaseClient;
import com.obrazo.sdk.database.dao.VideoMetricDAO;
import com.obrazo.sdk.networking.ApiClient;
import com.obrazo.sdk.networking.UrlProvider;
import com.obrazo.sdk.networking.beans.request.VideoMetric;
import com.obrazo.sdk.networking.beans.response.Settings;
import com.obrazo.sdk.utils.SettingsManager;
import com.obrazo.sdk.utils.ThreadPoolProvider;

import java.util.List;
import java.util.concurrent.CountDownLatch;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SendVideoMetricsWorker extends BaseMetricsWorker {

    /**
     * Single-count latch that blocks doWork until one pooled callback task has finished its
     * database work.
     */
    public volatile CountDownLatch latch = new CountDownLatch(1);
    /**
     * Shared between the worker thread, which assigns it, and the timer on the handler thread,
     * which may cancel it.
     */
    public Call<Void> call;
    public VideoMetricDAO dao;

    @Override
    public void doWork(Context context) {
        // This check sits outside the try, and no database means nothing is sent.
        if (DatabaseClient.getAppDatabase() == null) {
            return;
        }
        try {
            dao = DatabaseClient.getAppDatabase().videoDao();
            List<VideoMetric> metrics = dao.getNotSentVideoMetric();

            // An empty backlog returns before any thread is started.
            if (metrics.size() == 0) {
                return;
            }

            // Each pass flags one more row and writes the whole list; with three rows the list is
            // written three times, the last time with all three flagged.
            for (VideoMetric metric : metrics) {
                metric.isSending(true);
                dao.insertAll(metrics);
            }

            HandlerThread thread = new HandlerThread("CustomTimeoutThread");
            thread.start();
            // The delayed cancel is posted through this handler, so it runs on the timeout thread.
            Handler handler = new Handler(thread.getLooper());
            // Cancel the request if no answer arrives within the timeout
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // A null call means the timer fired before assignment, and an already
                    // cancelled call is skipped. A cancel completes the call through onFailure.
                    if (call != null && !call.isCanceled()) {
                        call.cancel();
                    }
                }
            }, 15000);

            Settings settings = SettingsManager.getInstance().getSettings();
            call = ApiClient.apiService().sendVideoMetrics(metrics, UrlProvider.getReportingUrl(settings));
                    call.enqueue(new Callback<Void>() {
                @Override
                public void onFailure(Call<Void> call, Throwable e) {
                    try {
                        // Stops the timeout thread's looper before the pooled task clears any
                        // leftover cancel message.
                        thread.quit();
                        ThreadPoolProvider.getInstance().addCallable(() -> {
                            handler.removeCallbacksAndMessages(null);

                    // Failure, including the timed-out cancel, puts every row back to not sending.
                    for (VideoMetric metric : metrics) {
                        metric.isSending(false);
                    }
                    dao.insertAll(metrics);
                            latch.countDown();
                            return null;
                        });
                    } catch (OutOfMemoryError | Exception ignore) {

                    }

                }

                @Override
                public void onResponse(Call<Void> call, Response<Void> response) {
                    try {
                        thread.quit();
                        ThreadPoolProvider.getInstance().addCallable(() -> {
                            handler.removeCallbacksAndMessages(null);

                    // Only a 2xx status deletes the sent rows; other statuses restore them the
                    // same way a failure does.
                    if (response.isSuccessful()) {
                        dao.delete(metrics);
                    } else {
                        for (VideoMetric metric : metrics) {
                            metric.isSending(false);
                        }
                        dao.insertAll(metrics);
                    }

                            latch.countDown();

                            return null;
                        });
                    } catch (OutOfMemoryError | Exception ignore) {

                    }
                }
            });
    
            try {
                // Waits for the latch; an interrupt returns early with the outcome not yet
                // recorded.
                latch.await();
            } catch (InterruptedException ignore) {

            }
        } catch (OutOfMemoryError | Exception ignore) {

        }
    }
}
