/*
 * Sends the traceroute metrics that are not yet sent as one request and blocks until the outcome
 * is written. Before sending, it marks the rows as sending. A dedicated handler thread calls
 * cancelCall after 15 seconds to bound the wait. Either callback quits that thread and schedules a
 * pool task that deletes the rows on a 2xx reply, or otherwise unflags and rewrites them, and then
 * counts down the latch that doWork waits on.
 */
package com.obrazo.sdk.workers;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.obrazo.sdk.database.DatabaseClient;
import com.obrazo.sdk.database.dao.TraceRouteDAO;
import com.obrazo.sdk.networking.ApiClient;
import com.obrazo.sdk.networking.UrlProvider;
import com.obrazo.sdk.networking.beans.request.TraceRouteMetric;
import com.obrazo.sdk.networking.beans.response.Settings;
import com.obrazo.sdk.utils.SettingsManager;
import com.obrazo.sdk.utils.ThreadPoolProvider;

import java.util.List;
import java.util.concurrent.CountDownLatch;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SentTraceRouteWorker extends BaseMetricsWorker {

    /**
     * A single countDown from a callback's pool task ends the wait in doWork.
     */
    public volatile CountDownLatch latch = new CountDownLatch(1);
    /**
     * Assigned after the timer is posted; cancelCall reads it from the timeout thread.
     */
    public Call<Void> call;
    public TraceRouteDAO dao;

    @Override
    public void doWork(Context context) {
        // With no database, the method returns before the try.
        if (DatabaseClient.getAppDatabase() == null) {
            return;
        }
        try {
            dao = DatabaseClient.getAppDatabase().traceRouteDAO();
            List<TraceRouteMetric> metrics = dao.getNotSentTraceMetric();

            // Empty backlog: nothing is started.
            if (metrics.size() == 0) {
                return;
            }

            // Each iteration flags one row and rewrites the whole list; for four rows the list is
            // written four times.
            for (TraceRouteMetric metric : metrics) {
                metric.isSending(true);
                dao.insertAll(metrics);
            }

            HandlerThread thread = new HandlerThread("CustomTimeoutThread");
            thread.start();
            // Delayed messages posted here run on the timeout thread.
            Handler handler = new Handler(thread.getLooper());
            // Cancel the request if no answer arrives within the timeout
            handler.postDelayed(() -> cancelCall(), 15000);

            Settings settings = SettingsManager.getInstance().getSettings();
            // The URL is taken from the settings loaded just above.
            call = ApiClient.apiService().sendTracerouteMetrics(metrics, UrlProvider.getReportingUrl(settings));
                    call.enqueue(new Callback<Void>() {
                @Override
                public void onFailure(Call<Void> call, Throwable e) {
                    try {
                        // Quits the timer thread and moves the database writes to the pool.
                        thread.quit();

                        ThreadPoolProvider.getInstance().addCallable(() -> {
                            handler.removeCallbacksAndMessages(null);

                    // A failed or timed-out request unflags every row and writes them back.
                    for (TraceRouteMetric metric : metrics) {
                        metric.isSending(false);
                    }
                    dao.insertAll(metrics);
                            // Unblocks doWork's latch.await.
                            latch.countDown();
                            return null;
                        });
                    } catch (Exception ignore) {

                    }
                }

                @Override
                public void onResponse(Call<Void> call, Response<Void> response) {
                    try {
                        thread.quit();

                        ThreadPoolProvider.getInstance().addCallable(() -> {
                            handler.removeCallbacksAndMessages(null);

                    // A 2xx status deletes the sent rows. Other statuses restore the rows like a
                    // failure.
                    if (response.isSuccessful()) {
                        dao.delete(metrics);
                    } else {
                        for (TraceRouteMetric metric : metrics) {
                            metric.isSending(false);
                        }
                        dao.insertAll(metrics);
                    }

                            latch.countDown();

                            return null;
                        });
                    } catch (Exception ignore) {

                    }
                }
                    });
    
            try {
                // Blocks until countDown is called; an interrupt ends the wait and doWork returns.
                latch.await();
            } catch (InterruptedException ignore) {

            }
        } catch (Exception ignore) {

        }
    }

    /**
     * Called from the timer after 15 seconds. It checks a local copy of the field so that a call
     * that is still unassigned or already cancelled is left alone, and the cancel routes the
     * request to onFailure.
     */
    private void cancelCall() {
        Call<Void> call = this.call;
        if (call != null && !call.isCanceled()) {
            this.call.cancel();
        }
    }
}
