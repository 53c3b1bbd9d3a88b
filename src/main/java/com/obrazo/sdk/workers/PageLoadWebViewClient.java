/*
 * Keeps every navigation inside the measuring WebView and records errors as a failed load without
 * ending the load. The chrome client or the timeout still decides when finishLoad runs. The other
 * callbacks just defer to the default WebViewClient behaviour.
 */
package com.obrazo.sdk.workers;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class PageLoadWebViewClient extends WebViewClient {

  public final PageLoadTask task;

  public PageLoadWebViewClient(PageLoadTask task) {
    super();
    this.task = task;
  }

  @Override
  public void onPageFinished(WebView view, String url) {
    super.onPageFinished(view, url);
  }

  @Override
  public void onPageStarted(WebView view, String url, Bitmap favicon) {
    super.onPageStarted(view, url, favicon);
  }

  @Override
  public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
    super.onReceivedSslError(view, handler, error);
  }

  @TargetApi(Build.VERSION_CODES.N)
  @Override
  public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
    // Returning false lets the WebView follow redirects itself, so redirect time counts toward the
    // measured load.
    return false;
  }

  @Override
  public boolean shouldOverrideUrlLoading(WebView view, String url) {
    return false;
  }

  @TargetApi(Build.VERSION_CODES.M)
  @Override
  public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
    super.onReceivedError(view, request, error);
    // Only a main-frame error marks the page failed; errors on images, scripts and other
    // subresources leave the result unchanged.
    if (request.isForMainFrame()) task.metric.isPageFailsToLoad(true);
  }

  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  @Override
  public void onReceivedHttpError(
      WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
    // HTTP error status codes are not treated as load failures.
    super.onReceivedHttpError(view, request, errorResponse);
  }

  @Override
  public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
    super.onReceivedError(view, errorCode, description, failingUrl);
    // This older callback carries no request, so any error it reports marks the page failed.
    task.metric.isPageFailsToLoad(true);
  }
}
