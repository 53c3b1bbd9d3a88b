package com.obrazo.host;

import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Stand-in for the host's WebView engine, which Robolectric leaves out: loadUrl fetches the page on its own thread
 * (from the stand-in server), then reports on the main thread as a browser does (page started, an error if the fetch
 * failed, progress 100, page finished). A test takes it with @Config(shadows = HostWebView.class).
 */
@Implements(WebView.class)
public class HostWebView extends ShadowWebView {
    @RealObject
    WebView view;
    int progress;

    @Implementation
    protected int getProgress() {
        return progress;
    }

    @Implementation
    @Override
    protected void loadUrl(String url) {
        super.loadUrl(url);
        new Thread(() -> {
            String error = null;
            try (InputStream in = new URL(url).openStream()) {
                in.readAllBytes();
            } catch (IOException e) {
                error = e.toString();
            }
            String failure = error;
            new Handler(Looper.getMainLooper()).post(() -> {
                getWebViewClient().onPageStarted(view, url, null);
                if (failure != null) {
                    getWebViewClient().onReceivedError(view, WebViewClient.ERROR_CONNECT, failure, url);
                }
                progress = 100;
                getWebChromeClient().onProgressChanged(view, 100);
                getWebViewClient().onPageFinished(view, url);
            });
        }).start();
    }
}
