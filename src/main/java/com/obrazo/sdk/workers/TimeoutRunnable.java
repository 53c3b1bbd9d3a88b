/*
 * Fires after the timeout unless the chrome client removed it first; it marks the load failed and
 * finishes it, using the current time as the end.
 */
package com.obrazo.sdk.workers;

public class TimeoutRunnable implements Runnable {
    public final PageLoadTask task;

    public TimeoutRunnable(PageLoadTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.endTime = System.currentTimeMillis();
        if (task.worker.webView != null) {
            task.worker.webView.stopLoading();
            task.metric.isPageFailsToLoad(true);
            task.finishLoad();
        }
    }
}
