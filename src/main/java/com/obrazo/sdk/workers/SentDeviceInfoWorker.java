/*
 * Uploads the device info metrics that are still unsent as one batch and waits until the result is
 * saved. Rows are flagged as sending, the request is enqueued, and a handler thread calls
 * cancelCall after 15 seconds if nothing has come back. Each callback quits that thread and queues
 * a pool task: a 2xx reply deletes the rows, and any other outcome clears their flag and writes
 * them back before the latch is counted down. doWork stays blocked on that latch in the meantime.
 */
package com.obrazo.sdk.workers;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.obrazo.sdk.database.DatabaseClient;
import com.obrazo.sdk.database.dao.DeviceInfoDAO;
import com.obrazo.sdk.networking.ApiClient;
import com.obrazo.sdk.networking.UrlProvider;
import com.obrazo.sdk.networking.beans.request.DeviceInfoMetric;
import com.obrazo.sdk.networking.beans.response.Settings;
import com.obrazo.sdk.utils.SettingsManager;
import com.obrazo.sdk.utils.ThreadPoolProvider;

import java.util.List;
import java.util.concurrent.CountDownLatch;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SentDeviceInfoWorker extends BaseMetricsWorker {

    /**
     * Count of one, released by whichever callback's pool task runs.
     */
    public volatile CountDownLatch latch = new CountDownLatch(1);
    /**
     * Null until the request is created, and read from the timeout thread by cancelCall.
     */
    public Call<Void> call;
    /**
     * Used later by the pooled callback tasks, after doWork has moved on to waiting.
     */
    public DeviceInfoDAO dao;

    @Override
    public void doWork(Context context) {
        // No database means an immediate return before the try.
        if (DatabaseClient.getAppDatabase() == null) {
            return;
        }
        try {
            dao = DatabaseClient.getAppDatabase().deviceInfoDAO();
            List<DeviceInfoMetric> metrics = dao.getNotSentDeviceMetric();

            // No unsent rows: return before creating a thread or a request.
            if (metrics.size() == 0) {
                return;
            }

            // Flags one row per pass and writes the full list each time; two rows mean two
            // insertAll calls, and only the second has both flagged.
            for (DeviceInfoMetric metric : metrics) {
                metric.isSending(true);
                dao.insertAll(metrics);
            }

            HandlerThread thread = new HandlerThread("CustomTimeoutThread");
            thread.start();
            // The cancel timer runs on this handler thread, so it still fires while doWork is
            // blocked.
            Handler handler = new Handler(thread.getLooper());
            // Cancel the request if no answer arrives within the timeout
            handler.postDelayed(() -> cancelCall(), 15000);

            Settings settings = SettingsManager.getInstance().getSettings();
            call = ApiClient.apiService().sendDeviceInfoMetrics(metrics, UrlProvider.getReportingUrl(settings));
                    call.enqueue(new Callback<Void>() {
                @Override
                public void onFailure(Call<Void> call, Throwable e) {
                    try {
                        // Stops the timeout looper; the queued pool task then removes any cancel
                        // message that is left.
                        thread.quit();

                        ThreadPoolProvider.getInstance().addCallable(() -> {
                            handler.removeCallbacksAndMessages(null);

                    // Covers network failure and the timed-out cancel; all rows go back to not
                    // sending.
                    for (DeviceInfoMetric metric : metrics) {
                        metric.isSending(false);
                    }
                    dao.insertAll(metrics);
                            // Lets the blocked doWork return.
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

                    // Only a 2xx status deletes the sent rows. Any other status restores the rows
                    // as not sending.
                    if (response.isSuccessful()) {
                        dao.delete(metrics);
                    } else {
                        for (DeviceInfoMetric metric : metrics) {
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
                // Waits for a pool task's countDown; an interrupt stops the wait without any
                // change to the rows.
                latch.await();
            } catch (InterruptedException ignore) {

            }
        } catch (Exception ignore) {

        }
    }

    /**
     * Fires from the 15-second timer. It checks a local copy of the field for null and prior
     * cancellation, and the cancel ends the request through onFailure.
     */
    private void cancelCall() {
        Call<Void> call = this.call;
        if (call != null && !call.isCanceled()) {
            this.call.cancel();
        }
    }
}
