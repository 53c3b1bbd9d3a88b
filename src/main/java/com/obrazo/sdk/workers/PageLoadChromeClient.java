/*
 * Watches WebView progress to stamp the time to first byte, start a background cell-info fetch,
 * and end the load at 100% or once the timeout has passed. Ending the load clears everything
 * pending on the shared handler, including the delayed TimeoutRunnable, before calling finishLoad.
 */
package com.obrazo.sdk.workers;

import android.content.Context;
import android.os.Handler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.obrazo.sdk.utils.TelephonyHelper;
import com.obrazo.sdk.utils.ThreadPoolProvider;

public class PageLoadChromeClient extends WebChromeClient {
  public final PageLoadTask task;
  public final Handler handler;

  public PageLoadChromeClient(PageLoadTask task, Handler handler) {
    super();
    this.task = task;
    this.handler = handler;
  }

  /**
   * Runs on the thread pool; finishLoad later reads worker.cellInfos to choose which
   * collectDeviceInfo variant to call.
   */
  private String fetchCellInfo(Context context) throws Exception {
    task.worker.cellInfos = TelephonyHelper.getInstance().getCellInfo(context);
    return null;
  }

  @Override
  public void onProgressChanged(WebView view, int newProgress) {
    try {
      super.onProgressChanged(view, newProgress);
      // The first callback above 10% is taken as the first-byte moment, in ms since startTime; the
      // null check keeps it to once.
      if (task.firstByteTime == null && newProgress > 10) {
        task.firstByteTime = System.currentTimeMillis() - task.startTime;
        task.metric.firstByteTime(task.firstByteTime);
        Context context = task.context;
        ThreadPoolProvider.getInstance()
            .addCallable(
                () -> {
                  return fetchCellInfo(context);
                });
      }
      // Once endTime is set the load has been finished, so a later callback finishes nothing.
      if (task.endTime == null && System.currentTimeMillis() - task.startTime > task.worker.timeout) {
        task.endTime = System.currentTimeMillis();
        if (task.worker.webView != null) {
          task.worker.webView.stopLoading();
          task.metric.isPageFailsToLoad(true);
          // Removes the TimeoutRunnable posted through this same handler, so it cannot call
          // finishLoad again and add an extra latch count.
          handler.removeCallbacksAndMessages(null);
          task.finishLoad();
        }
      } else if (task.endTime == null && view.getProgress() == 100) {
        task.endTime = System.currentTimeMillis();
        handler.removeCallbacksAndMessages(null);
        task.finishLoad();
      }
    } catch (OutOfMemoryError | Exception ignored) {
    }
  }
}
