/*
 * Uploads game rows that the DAO reports as not sent, wrapped with device details from
 * BaseMetricsWorker.collectDeviceInfo into a single GameMetric. Rows are flagged as sending and
 * saved, a 15,000 ms main-looper timer calls cancelCall, and the request is enqueued while doWork
 * waits on the latch. Each callback stops the timer, submits the database step to
 * ThreadPoolProvider and counts the latch down straight after submitting, so doWork can return
 * before that step has run.
 */
package com.obrazo.sdk.workers;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.obrazo.sdk.database.DatabaseClient;
import com.obrazo.sdk.database.dao.GameMetricDAO;
import com.obrazo.sdk.networking.ApiClient;
import com.obrazo.sdk.networking.UrlProvider;
import com.obrazo.sdk.networking.beans.request.BaseMetric;
import com.obrazo.sdk.networking.beans.request.GameInfoMetric;
import com.obrazo.sdk.networking.beans.request.GameMetric;
import com.obrazo.sdk.networking.beans.response.Settings;
import com.obrazo.sdk.utils.SettingsManager;
import com.obrazo.sdk.utils.ThreadPoolProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SendGameMetricsWorker extends BaseMetricsWorker {

    /**
     * Released by the callbacks themselves, not by the pool tasks they submit.
     */
    public volatile CountDownLatch latch = new CountDownLatch(1);
    public Call<Void> call;

    /**
     * Used by the timeout; it reads the call field, which is assigned after the request is built.
     */
    private void cancelCall() {
        if (this.call != null && !this.call.isCanceled()) {
            this.call.cancel();
        }
    }

    @Override
    public void doWork(Context appContext) {
        try {
            if (DatabaseClient.getAppDatabase() == null) {
                return;
            }

            GameMetricDAO gameMetricDAO = DatabaseClient.getAppDatabase().gameInfoDAO();
            List<GameInfoMetric> metrics = gameMetricDAO.getNotSentMetric();

            BaseMetric baseMetric = new BaseMetric();
            // Device details are gathered before the empty check, so they are collected even when
            // no request follows.
            BaseMetricsWorker.collectDeviceInfo(appContext, baseMetric);

            if (metrics.size() == 0) {
                return;
            }

            for (GameInfoMetric metric : metrics) {
                metric.isSending(true);
            }
            gameMetricDAO.insertAll(metrics);

            // Cancels the request if it has not finished within the timeout
            Handler handler = new Handler(Looper.getMainLooper());
            // Posted on the main looper, so the timer needs no extra thread to quit.
            handler.postDelayed(() -> cancelCall(), 15000);

            Settings settings = SettingsManager.getInstance().getSettings();

            // The server receives a one-element list: a single GameMetric holding every row in
            // games, plus the anonymize flag from settings (false while none were fetched).
            List<GameMetric> gameMetrics = new ArrayList<>();
            GameMetric gameMetric = new GameMetric();
            gameMetric.fill(baseMetric);
            gameMetric.games = metrics;
            gameMetric.anonymize = settings != null && settings.anonymize;
            gameMetrics.add(gameMetric);

            Call<Void> call = ApiClient.apiService().sendGameMetrics(gameMetrics, UrlProvider.getReportingUrl(settings));
            this.call = call;
            call.enqueue(new Callback<Void>() {
                static String handleResponse(Response response, List<GameInfoMetric> metrics, GameMetricDAO gameMetricDAO) throws Exception {
                    if (response.isSuccessful()) {
                        for (GameInfoMetric metric : metrics) {
                            // On a 2xx reply offline rows are deleted. Other rows stay, marked
                            // sent with pingsCount and failedMeasurementsCount reset to 0, and are
                            // written back one at a time.
                            if (metric.isOffline) {
                                gameMetricDAO.delete(metric);
                            } else {
                                metric.isSent(true);
                                metric.pingsCount = 0;
                                metric.failedMeasurementsCount = 0;
                                gameMetricDAO.insert(metric);
                            }
                        }
                    } else {
                        // Any other reply clears the sending flag and saves the whole batch again.
                        for (GameInfoMetric metric : metrics) {
                            metric.isSending(false);
                        }
                        gameMetricDAO.insertAll(metrics);
                    }

                    return null;
                }

                @Override
                public void onResponse(Call<Void> call, Response<Void> response) {
                    try {
                        handler.removeCallbacksAndMessages(null);
                        ThreadPoolProvider.getInstance().addCallable(() -> handleResponse(response, metrics, gameMetricDAO));
                        // Because the count-down happens here and not in handleResponse, the wait
                        // ends as soon as the task is queued.
                        latch.countDown();
                    } catch (OutOfMemoryError | Exception ex) {

                    }
                }

                static String handleFailure(List<GameInfoMetric> metrics, GameMetricDAO gameMetricDAO) throws Exception {
                    for (GameInfoMetric metric : metrics) {
                        metric.isSending(false);
                    }
                    gameMetricDAO.insertAll(metrics);
                    return null;
                }

                @Override
                public void onFailure(Call<Void> call, Throwable t) {
                    try {
                        handler.removeCallbacksAndMessages(null);
                        // A cancel from the timeout reaches onFailure through Retrofit, so
                        // timed-out rows also have their flag cleared.
                        ThreadPoolProvider.getInstance().addCallable(() -> handleFailure(metrics, gameMetricDAO));
                        latch.countDown();
                    } catch (OutOfMemoryError | Exception ex) {

                    }
                }
            });

            try {
                // Waits for either callback; an interrupt ends the wait and doWork returns.
                latch.await();
            } catch (InterruptedException e) {

            }
        } catch (OutOfMemoryError | Exception ex) {

        }
    }
}
