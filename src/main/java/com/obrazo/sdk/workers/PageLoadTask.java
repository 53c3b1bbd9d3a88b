/*
 * Runs one page load on the main thread and turns it into a PageLoadMetric. run builds a fresh
 * WebView with the two client classes and posts a TimeoutRunnable. Whichever of the chrome client
 * or the timeout ends the load calls finishLoad. finishLoad fills in timing, access-technology and
 * byte figures, saves a score in the background and counts down the worker's latch. The
 * device-info callback supplies the second count the worker waits for.
 */
package com.obrazo.sdk.workers;

import android.content.Context;
import android.location.Location;
import android.net.TrafficStats;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.obrazo.sdk.database.DatabaseClient;
import com.obrazo.sdk.database.PageLoadScore;
import com.obrazo.sdk.networking.beans.request.PageLoadMetric;
import com.obrazo.sdk.networking.beans.response.Settings;
import com.obrazo.sdk.utils.SettingsManager;
import com.obrazo.sdk.utils.ThreadPoolProvider;
import com.obrazo.sdk.utils.TrackingHelper;

public class PageLoadTask implements Runnable {
  public final CollectPageLoadMetricsWorker worker;
  public final Context context;
  public final String url;
  public final PageLoadMetric metric;
  public Long startTime;
  public Long firstByteTime;
  public Long endTime;

  public PageLoadTask(
      CollectPageLoadMetricsWorker worker,
      PageLoadMetric metric,
      Context context,
      String url) {
    this.worker = worker;
    this.metric = metric;
    this.context = context;
    this.url = url;

    this.startTime = null;
    this.firstByteTime = null;
    this.endTime = null;
  }

  /**
   * Scores only URLs listed in the connection-test setting. The score is the configured score
   * minus the load time in seconds, floored at 0, and failed loads score 0. For example, a
   * configured 10 with 2500 ms gives 7.5, while 12000 ms gives -2, which is clamped to 0.
   */
  private String saveScore(PageLoadMetric metric) throws Exception {
    Settings settings = SettingsManager.getInstance().getSettings();

    if (settings != null && settings.connectionTestPageLoadUrl.contains(metric.pageUrl())) {
      PageLoadScore score = new PageLoadScore();
      double resultScore =
          !metric.isPageFailsToLoad()
              ? settings.connectionTestPageLoadScore
              - metric.pageLoadTime() / 1000d
              : 0d;
      if (resultScore < 0) resultScore = 0d;
      score.score(resultScore);
      score.timestamp(System.currentTimeMillis());
      Location location = TrackingHelper.getInstance().getLocation();

      if (location != null) {
        score.latitude(location.getLatitude());
        score.longitude(location.getLongitude());
      }

      try {
        DatabaseClient.getAppDatabase().pageLoadScoreDAO().insert(score);
        // Assigned after the insert, so a failed insert leaves the worker without a score.
        worker.pageLoadScore = score;
      } catch (OutOfMemoryError | Exception ignored) {
      }
    }

    return null;
  }

  public final void finishLoad() {
    try {
      worker.success = true;

      if (!metric.isPageFailsToLoad()) {
        // Skipped for failed loads, which also avoids unboxing a null startTime or endTime when
        // run threw before startTime was set.
        int pageLoadTime = (int) (endTime - startTime);
        metric.pageLoadTime(pageLoadTime);
      }

      metric.pageUrl(url);

      worker.connectionType = TrackingHelper.getInstance().getAccessTechnology(context);
      metric.accessTechEnd(worker.connectionType.toString());
      metric.accessTechNumChanges(worker.accessTechNumChanges);

      // These are whole-device differences since doWork's baselines, so traffic from other apps in
      // the same window is included.
      metric.bytesSent(TrafficStats.getTotalTxBytes() - worker.bytesSentStart);
      metric.bytesReceived(TrafficStats.getTotalRxBytes() - worker.bytesReceivedStart);

      ThreadPoolProvider.getInstance()
          .addCallable(
              () -> {
                return saveScore(metric);
              });

      // cellInfos is filled asynchronously after the first byte; if that fetch has not finished
      // yet, the variant without cell info is used.
      if (worker.cellInfos != null && !worker.cellInfos.isEmpty()) {
        BaseMetricsWorker.collectDeviceInfo(
            PageLoadTask.this.context, metric, worker.cellInfos, () -> {
              onCellInfoCollected();
            });
      } else {
        BaseMetricsWorker.collectDeviceInfo(context, metric, () -> {
          onDeviceInfoCollected();
        });
      }

      // One of the two counts the worker's latch expects; the device-info callback provides the
      // other, in either order.
      worker.loadLatch.countDown();
    } catch (OutOfMemoryError | Exception ignored) {
    }
  }

  @Override
  public void run() {
    try {
      Handler handler = new Handler(Looper.getMainLooper());
      // worker.timeout is already in milliseconds here, because doWork converted it.
      handler.postDelayed(new TimeoutRunnable(this), worker.timeout);

      worker.webView = new WebView(context);
      worker.webView.setWebViewClient(new PageLoadWebViewClient(this));
      worker.webView.setWebChromeClient(new PageLoadChromeClient(this, handler));
      WebSettings webSettings = worker.webView.getSettings();
      // With the cache disabled, each measurement fetches over the network rather than reusing an
      // earlier run.
      webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
      webSettings.setSaveFormData(false);
      webSettings.setDatabaseEnabled(false);

      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        webSettings.setSafeBrowsingEnabled(false);
      }

      worker.webView.loadUrl(url);
      // Set after loadUrl; progress callbacks arrive later on this same main thread, so they see
      // startTime already set.
      startTime = System.currentTimeMillis();
    } catch (OutOfMemoryError | Exception ignored) {
      metric.isPageFailsToLoad(true);
      finishLoad();
    }
  }

  private void onCellInfoCollected() {
    try {
      worker.loadLatch.countDown();
    } catch (OutOfMemoryError | Exception ignored) {
    }
  }

  private void onDeviceInfoCollected() {
    try {
      worker.loadLatch.countDown();
    } catch (OutOfMemoryError | Exception ignored) {
    }
  }
}
