package com.obrazo.quality;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.obrazo.HostTestBase;
import com.obrazo.sdk.database.DatabaseClient;
import com.obrazo.sdk.database.PageLoadScore;
import com.obrazo.sdk.utils.FirstLaunch;
import com.obrazo.sdk.youtube.player.YouTubePlayerBridge;
import com.obrazo.ui.activities.ConnectionTestActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@Config(shadows = ConnectionTestTest.HostWebView.class)
public class ConnectionTestTest extends HostTestBase {

    /**
     * Stand-in for the host's WebView engine, which Robolectric leaves out: loadUrl fetches the page on its own
     * thread, then reports on the main thread as a browser does (page started, an error if the fetch failed,
     * progress 100, page finished).
     */
    @Implements(WebView.class)
    public static class HostWebView extends ShadowWebView {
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

    ActivityController<ConnectionTestActivity> controller;

    @After
    public void closeScreen() {
        controller.pause().stop().destroy();
    }

    /** Taps the start button and lets its 300 ms pause pass. */
    ConnectionTestActivity pressStart() {
        if (controller == null) {
            controller = Robolectric.buildActivity(ConnectionTestActivity.class).setup();
        }
        controller.get().startButton.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        return controller.get();
    }

    @Test
    public void startButtonRunsPagesAndVideoToGaugesAndUploads() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FirstLaunch.getInstance().isMeasurementsAllowed(true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location jakarta = new Location(LocationManager.GPS_PROVIDER);
        jakarta.setLatitude(-6.2);
        jakarta.setLongitude(106.8);
        jakarta.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(jakarta);

        // No fused fix on this host: the run goes on after the 5 s fallback, loads the settings' pages, then the video.
        ConnectionTestActivity activity = pressStart();
        run("the player", 20000, 0, () -> activity.videoWorker != null && activity.videoWorker.player != null);
        assertTrue(server.requests().containsAll(List.of("GET /mobile/getMobileClientSettings",
                "GET /pages/news.html", "GET /pages/shop.html")));

        YouTubePlayerBridge page = activity.videoWorker.playerView.getBridge();
        page.sendReady();
        settle(50);
        page.sendStateChange("BUFFERING");
        page.sendVideoDuration("30");
        page.sendPlaybackQualityChange("medium");
        page.sendStateChange("PLAYING");
        run("the video countdown", 20000, 100, () -> activity.videoTimer != null);
        page.sendStateChange("ENDED");
        run("the result and uploads", 20000, 100, () -> activity.startButton.isEnabled()
                && server.rowCount("page_load_metric") == 2 && server.rowCount("video_metric") == 1);

        assertEquals("Excellent", activity.webBrowsingMark.getText().toString());
        assertEquals("Excellent", activity.videoStreamingMark.getText().toString());
        List<PageLoadScore> pages = DatabaseClient.getAppDatabase().pageLoadScoreDAO().getAll();
        assertEquals(2, pages.size());
        assertEquals(-6.2, pages.get(0).latitude, 1e-9);
        assertEquals(1, DatabaseClient.getAppDatabase().videoScoreDao().getAllFromTimeVideoMetric(0).size());
    }

    @Test
    public void startButtonAsksFirstWithoutInternetOrWhileMusicPlays() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        ConnectionTestActivity activity = pressStart();
        assertEquals("No internet connection", ((MaterialDialog) ShadowDialog.getLatestDialog()).getTitleView().getText().toString());
        assertTrue(activity.startButton.isEnabled());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        shadowOf((AudioManager) activity.getSystemService(Context.AUDIO_SERVICE)).setIsMusicActive(true);
        pressStart();
        MaterialDialog ask = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("Streaming in progress", ask.getTitleView().getText().toString());
        ask.getActionButton(DialogAction.POSITIVE).performClick();
        assertFalse(activity.startButton.isEnabled());
    }

    /** Runs the main looper, its clock advancing stepMillis per turn, until the condition holds. */
    static void run(String what, long timeoutMillis, long stepMillis, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(stepMillis));
            Thread.sleep(10);
        }
    }
}
