/*
 * Measures how long a web page takes to load in a WebView and gathers network and device context
 * for the result. doWork converts the timeout to milliseconds and records byte-counter baselines.
 * It then calls measurePageLoad, which either posts a PageLoadTask to the main thread or, with no
 * network, only collects device info. While the load runs, a scheduler polls the access technology
 * every 500 ms to count changes. The calling thread blocks on loadLatch until every expected
 * count-down has arrived, then destroys the WebView on the main thread.
 */
package com.obrazo.sdk.workers;

import android.content.Context;
import android.net.TrafficStats;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.telephony.CellInfo;
import android.webkit.WebView;

import com.obrazo.sdk.database.ConnectionType;
import com.obrazo.sdk.database.DatabaseClient;
import com.obrazo.sdk.database.PageLoadScore;
import com.obrazo.sdk.networking.beans.request.PageLoadMetric;
import com.obrazo.sdk.ping.IPTools;
import com.obrazo.sdk.utils.TrackingHelper;
import com.obrazo.sdk.utils.Utils;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class CollectPageLoadMetricsWorker extends BaseMetricsWorker {

  public boolean doNotReport;
  /**
   * Starts at 2 because a connected measurement counts down twice: once in PageLoadTask.finishLoad
   * and once when device info has been collected. It is volatile because measurePageLoad may swap
   * in a single-count latch that other threads must see.
   */
  public volatile CountDownLatch loadLatch = new CountDownLatch(2);
  public final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
  public String measurementSequenceId;
  public String pageUrl;
  public long timeout;
  public long bytesSentStart;
  public long bytesReceivedStart;
  public int accessTechNumChanges;
  public int attemptCount;
  public int retryCount;
  public ConnectionType connectionType;
  public WebView webView;
  public List<CellInfo> cellInfos;

  /**
   * Set by PageLoadTask.saveScore on the thread pool, and only after the score has been stored.
   */
  public PageLoadScore pageLoadScore;

  /**
   * Runs on the scheduler thread every 500 ms. Each poll that differs from the previous value adds
   * one, so polls reading A, B, A give 2 changes, which finishLoad copies into the metric.
   */
  private void updateAccessTechnology(Context context) {
    try {
      ConnectionType newValue = TrackingHelper.getInstance().getAccessTechnology(context);
      if (newValue != connectionType) {
        accessTechNumChanges++;
      }
      connectionType = newValue;
    } catch (OutOfMemoryError | Exception e) {
    }
  }

  /**
   * Posted to the main looper by doWork, because the WebView was created on the main thread in
   * PageLoadTask.run and must be handled there.
   */
  private void destroyWebView() {
    try {
      if (webView != null) {
        webView.destroy();
        webView.destroyDrawingCache();
      }
    } catch (OutOfMemoryError | Exception e) {
    }
  }

  public final void measurePageLoad(Context context, String url) {

    try {
      PageLoadMetric metric = new PageLoadMetric();

      metric.measurementSequenceId = measurementSequenceId;
      metric.pageUrl(url);
      metric.serverIp = IPTools.getIpAddress(url);

      boolean connected = TrackingHelper.getInstance().isNetworkAvailable();

      if (connected) {
        if (isConnectionTest) {
          metric.stateDuringMeasurement(100);
        } else {
          if (isAppOpen) {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            Utils.setStateDuringMeasurement(
                metric, isAppOpen, isClosed, pm, isConnectionTest,
                isAfterCall, isOnCall, isRinging, isForegroundObserver);
          } else {
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            if (isClosed) {
              metric.stateDuringMeasurement(200);
            } else {
              if (powerManager != null) {
                if (powerManager.isScreenOn()) {
                  metric.stateDuringMeasurement(1);
                } else {
                  metric.stateDuringMeasurement(2);
                }
              } else {
                metric.stateDuringMeasurement(2);
              }
            }
          }
        }

        // Read again just before the load, so accessTechStart reflects the moment the load starts
        // and the 500 ms polls compare against this value.
        connectionType = TrackingHelper.getInstance().getAccessTechnology(context);
        metric.accessTechStart(connectionType.toString());

        // The page load task counts the latch down itself; no waiting here
        startPageLoad(context, url, metric);
        // Returning here skips the await below; doWork waits on the latch instead, after it has
        // started the access-technology polling so that the polling overlaps the load.
        return;
      } else {
        // No network connectivity
        metric.stateDuringMeasurement(500);

        // With no page load, only the device-info callback will count down, so a one-count latch
        // replaces the two-count one; success is still set even though no page was loaded.
        loadLatch = new CountDownLatch(1);

        success = true;
        BaseMetricsWorker.collectDeviceInfo(context, metric, () -> {
          signalLoaded();
        });
      }
    } catch (OutOfMemoryError | Exception e) {
      return;
    }

    try {
      // Only the offline path reaches this wait, so doWork's later await on the same latch returns
      // at once.
      loadLatch.await();
    } catch (OutOfMemoryError | Exception e) {
    }
  }

  public final void startPageLoad(Context context, String url, PageLoadMetric metric) {
    PageLoadTask runnable = new PageLoadTask(this, metric, context, url);
    Handler handler = new Handler(Looper.getMainLooper());
    handler.post(runnable);
  }

  private void signalLoaded() {
    try {
      loadLatch.countDown();
    } catch (OutOfMemoryError | Exception e) {
    }
  }

  /**
   * Connection-test entry point: timeout arrives in seconds, the counters are reset, and
   * isConnectionTest selects state code 100 in measurePageLoad.
   */
  public void doWork(Context context, String pageUrl, long seconds) {
    this.pageUrl = pageUrl;
    this.timeout = seconds;

    this.attemptCount = 0;
    this.retryCount = 0;
    BaseMetricsWorker.isAppOpen = true;
    isConnectionTest = true;

    doWork(context);
  }

  @Override
  public void doWork(Context context) {
    super.doWork(context);

    // Stop if the app database is not accessible
    if (DatabaseClient.getAppDatabase() == null) {
      return;
    }

    ScheduledFuture<?> scheduledFuture = null;

    try {
      // Converts seconds to milliseconds in place, so timeout must hold seconds each time this
      // runs. For example, 15 becomes 15000, which PageLoadTask and the chrome client use
      // directly.
      timeout = timeout * 1000;
      // These are device-wide totals; finishLoad subtracts these baselines to get the bytes moved
      // during the measurement.
      bytesSentStart = TrafficStats.getTotalTxBytes();
      bytesReceivedStart = TrafficStats.getTotalRxBytes();
      connectionType = TrackingHelper.getInstance().getAccessTechnology(context);

      measurePageLoad(context, pageUrl);

      Runnable runnable = () -> {
        updateAccessTechnology(context);
      };
      // The first poll runs immediately, then every 500 ms until the finally block cancels the
      // future.
      scheduledFuture =
          scheduler.scheduleAtFixedRate(runnable, 0, 500, TimeUnit.MILLISECONDS);

      try {
        // Blocks this thread, so doWork must not run on the main thread: the page load and its
        // callbacks are posted there and would then never count the latch down.
        loadLatch.await();
      } catch (InterruptedException ignored) {
      }

      Handler handler = new Handler(Looper.getMainLooper());
      handler.post(() -> {
        destroyWebView();
      });
    } catch (OutOfMemoryError | Exception ignored) {
    } finally {
      if (scheduledFuture != null) {
        // Stops the polling even when an exception ended the measurement early.
        scheduledFuture.cancel(true);
      }
    }
  }

  public void onStopped(boolean cancelled) {

  }
}
