/*
 * Uploads stored page-load metrics that have not been sent yet, as one batch per call of doWork.
 * The fetched rows are flagged as sending and written back. An asynchronous request is then
 * enqueued while a separate handler thread holds a 15-second cancel timer. Either callback quits
 * that thread and passes the database work to the shared pool: a 2xx reply deletes the batch, and
 * anything else clears the flag and writes the rows back. doWork blocks on the latch until that
 * pooled task counts it down, so it returns only after the outcome has been recorded.
 */
package com.obrazo.sdk.workers;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.obrazo.sdk.database.DatabaseClient;
import com.obrazo.sdk.database.dao.PageLoadedMetricDAO;
import com.obrazo.sdk.networking.ApiClient;
import com.obrazo.sdk.networking.UrlProvider;
import com.obrazo.sdk.networking.beans.request.PageLoadMetric;
import com.obrazo.sdk.networking.beans.response.Settings;
import com.obrazo.sdk.utils.SettingsManager;
import com.obrazo.sdk.utils.ThreadPoolProvider;

import java.util.List;
import java.util.concurrent.CountDownLatch;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SendPageLoadMetricsWorker extends BaseMetricsWorker {

    /**
     * Starts at a count of one, so a single countDown from either callback's pooled task releases
     * the await at the end of doWork.
     */
    public volatile CountDownLatch latch = new CountDownLatch(1);
    /**
     * Assigned only after the timer is posted and read by the timer on the handler thread, so the
     * timer has to allow for null.
     */
    public Call<Void> call;
    public PageLoadedMetricDAO dao;

    @Override
    public void doWork(Context context) {
        try {
            if (DatabaseClient.getAppDatabase() == null) {
                return;
            }
            // Kept in a field; the pooled callback tasks use it to delete the batch or write it
            // back.
            dao = DatabaseClient.getAppDatabase().pageLoadDAO();
            List<PageLoadMetric> metrics = dao.getNotSentMetric();

            // With no pending rows, no thread, timer or request is created.
            if (metrics.size() == 0) {
                return;
            }

            // Every fetched row is flagged before the request goes out, and the whole list is
            // persisted with one insertAll.
            for (int i = 0; i < metrics.size(); i++) {
                metrics.get(i).isSending(true);
            }
            dao.insertAll(metrics);

            HandlerThread thread = new HandlerThread("CustomTimeoutThread");
            thread.start();
            // Bound to the new thread's looper, so the delayed cancel runs on that thread and not
            // on the worker thread.
            Handler handler = new Handler(thread.getLooper());
            // Cancel the request if no answer arrives within the timeout
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The null check covers the timer firing before the call is assigned. With
                    // Retrofit, cancelling an enqueued call ends it through onFailure, so a
                    // timeout takes the failure path below.
                    if (call != null && !call.isCanceled()) {
                        call.cancel();
                    }
                }
            }, 15000);

            Settings settings = SettingsManager.getInstance().getSettings();
            call = ApiClient.apiService().sendPageLoadMetrics(metrics, UrlProvider.getReportingUrl(settings));
            call.enqueue(new Callback<Void>() {
                @Override
                public void onFailure(Call<Void> call, Throwable e) {
                    try {
                        // Quitting the looper ends the timeout thread; the database writes are
                        // then handed to the pool.
                        thread.quit();
                        ThreadPoolProvider.getInstance().addCallable(() -> {
                            // Drops the cancel timer if it is still queued, so it cannot fire
                            // after the outcome is known.
                            handler.removeCallbacksAndMessages(null);

                            // A network error or the 15-second cancel both end up here; the rows
                            // are unflagged and written back.
                            for (PageLoadMetric metric : metrics) {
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

                            // Only a 2xx status deletes the sent rows. Any other status restores
                            // the rows the same way a failure does.
                            if (response.isSuccessful()) {
                                dao.delete(metrics);
                            } else {
                                for (PageLoadMetric metric : metrics) {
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
    
            // Blocks until a pooled task counts down. An interrupt ends the wait, and doWork
            // returns while the request may still be in flight.
            try {
                latch.await();
            } catch (InterruptedException ignore) {

            }
        } catch (OutOfMemoryError | Exception ignore) {

        }
    }
}
