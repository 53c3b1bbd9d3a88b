/*
 * Uploads the voice-call metrics that are not yet sent, in a single batch, and blocks until the
 * outcome is stored. The rows are marked as sending before an enqueued request. A handler thread
 * fires cancelCall after 15 seconds if no reply has arrived. Both callbacks quit that thread and
 * queue a pool task that deletes the rows on a 2xx reply or clears their flag otherwise, and then
 * releases the latch that doWork waits on. Only Exception is caught here, not errors such as
 * OutOfMemoryError.
 */
package com.obrazo.sdk.workers;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.obrazo.sdk.database.DatabaseClient;
import com.obrazo.sdk.database.dao.VoiceCallDAO;
import com.obrazo.sdk.networking.ApiClient;
import com.obrazo.sdk.networking.UrlProvider;
import com.obrazo.sdk.networking.beans.request.VoiceCallMetric;
import com.obrazo.sdk.networking.beans.response.Settings;
import com.obrazo.sdk.utils.SettingsManager;
import com.obrazo.sdk.utils.ThreadPoolProvider;

import java.util.List;
import java.util.concurrent.CountDownLatch;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SendVoiceCallWorker extends BaseMetricsWorker {


    /**
     * One countDown from a callback's pool task releases doWork.
     */
    public volatile CountDownLatch latch = new CountDownLatch(1);
    /**
     * Read by cancelCall on the timeout thread; it is null until the request is built.
     */
    public Call<Void> call;
    public VoiceCallDAO dao;

    @Override
    public void doWork(Context context) {
        // Without a database, nothing is read or sent.
        if (DatabaseClient.getAppDatabase() == null) {
            return;
        }
        try {
            dao = DatabaseClient.getAppDatabase().voiceCallDAO();
            List<VoiceCallMetric> metrics = dao.getNotSentAll();

            // Nothing pending: return before starting the timeout thread.
            if (metrics.size() == 0) {
                return;
            }

            // The whole list is written on every pass, so n rows give n insertAll calls, with the
            // final write carrying every flag.
            for (VoiceCallMetric metric : metrics) {
                metric.isSending(true);
                dao.insertAll(metrics);
            }

            HandlerThread thread = new HandlerThread("CustomTimeoutThread");
            thread.start();
            // This handler runs its messages on the timeout thread, away from the worker thread
            // that blocks on the latch.
            Handler handler = new Handler(thread.getLooper());
            // Cancel the request if no answer arrives within the timeout
            handler.postDelayed(() -> cancelCall(), 15000);

            Settings settings = SettingsManager.getInstance().getSettings();
            // The destination comes from the current settings through UrlProvider.
            call = ApiClient.apiService().sendVoiceCallMetrics(metrics, UrlProvider.getReportingUrl(settings));
                    call.enqueue(new Callback<Void>() {
                @Override
                public void onFailure(Call<Void> call, Throwable e) {
                    try {
                        // Ends the timeout thread; the row updates then run on the pool.
                        thread.quit();
                        ThreadPoolProvider.getInstance().addCallable(() -> {
                            handler.removeCallbacksAndMessages(null);
                    // Any failure, including the 15-second cancel that Retrofit reports here,
                    // unflags all rows and writes them back.
                    for (VoiceCallMetric metric : metrics) {
                        metric.isSending(false);
                    }
                    dao.insertAll(metrics);
                            // Releases the await at the end of doWork.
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

                    // Only a 2xx response deletes the sent rows. Other statuses put the rows back
                    // to not sending.
                    if (response.isSuccessful()) {
                        dao.delete(metrics);
                    } else {
                        for (VoiceCallMetric metric : metrics) {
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
                // Blocks until a pool task runs countDown; an interrupt just stops the wait.
                latch.await();
            } catch (InterruptedException ignore) {

            }
        } catch (Exception ignore) {

        }
    }

    /**
     * Run by the timer after 15 seconds. It reads the field into a local for the null and
     * already-cancelled checks, and the resulting cancel makes Retrofit deliver onFailure.
     */
    private void cancelCall() {
        Call<Void> call = this.call;
        if (call != null && !call.isCanceled()) {
            this.call.cancel();
        }
    }
}
