/*
 * Drives the connection test screen under Robolectric, with HostWebView installed as a shadow. One
 * test grants location, runs the settings' pages and a video whose player events the test sends by
 * hand, then checks the marks, the stored page and video scores and the server's upload rows. The
 * other checks the dialogs the start button shows without a network or while music plays.
 * pressStart builds the activity on first use and reuses it within a test, and the @After hook
 * takes it down.
 */
package com.obrazo.quality;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.obrazo.HostTestBase;
import com.obrazo.host.HostWebView;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@Config(shadows = HostWebView.class)
public class ConnectionTestTest extends HostTestBase {

    ActivityController<ConnectionTestActivity> controller;

    @After
    public void closeScreen() {
        // Runs the lifecycle down in order so no screen from one test outlives it.
        controller.pause().stop().destroy();
    }

    /** Taps the start button and lets its 300 ms pause pass. */
    ConnectionTestActivity pressStart() {
        // Only the first call builds the activity, so the second press in a test reaches the same
        // screen and its dialogs.
        if (controller == null) {
            controller = Robolectric.buildActivity(ConnectionTestActivity.class).setup();
        }
        controller.get().startButton.performClick();
        idleFor(300);
        return controller.get();
    }

    @Test
    public void startButtonRunsPagesAndVideoToGaugesAndUploads() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Measurements are turned on before the run whose uploads the test awaits.
        FirstLaunch.getInstance().isMeasurementsAllowed(true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location jakarta = new Location(LocationManager.GPS_PROVIDER);
        jakarta.setLatitude(-6.2);
        jakarta.setLongitude(106.8);
        jakarta.setTime(System.currentTimeMillis());
        // The simulated fix at latitude -6.2 is the one checked later on the stored page score.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(jakarta);

        // No fused fix on this host: the run goes on after the 5 s fallback, loads the settings' pages, then the video.
        ConnectionTestActivity activity = pressStart();
        await("the player", 20000, () -> activity.videoWorker != null && activity.videoWorker.player != null);
        assertTrue(server.requests().containsAll(List.of("GET /mobile/getMobileClientSettings",
                "GET /pages/news.html", "GET /pages/shop.html")));

        YouTubePlayerBridge page = activity.videoWorker.playerView.getBridge();
        // The player events follow a real playback order: ready, buffering, a 30 s duration,
        // medium quality, playing, then ended once the countdown exists.
        page.sendReady();
        settle(50);
        page.sendStateChange("BUFFERING");
        page.sendVideoDuration("30");
        page.sendPlaybackQualityChange("medium");
        page.sendStateChange("PLAYING");
        await("the video countdown", 20000, 100, () -> activity.videoTimer != null);
        page.sendStateChange("ENDED");
        // A start button enabled again marks the end of the run; two page load rows and one video
        // row must also have reached the server.
        await("the result and uploads", 20000, 100, () -> activity.startButton.isEnabled()
                && server.rowCount("page_load_metric") == 2 && server.rowCount("video_metric") == 1);

        assertEquals("Excellent", activity.webBrowsingMark.getText().toString());
        assertEquals("Excellent", activity.videoStreamingMark.getText().toString());
        List<PageLoadScore> pages = DatabaseClient.getAppDatabase().pageLoadScoreDAO().getAll();
        assertEquals(2, pages.size());
        assertEquals(-6.2, pages.get(0).latitude, 1e-9);
        // Reading from time 0 returns every stored video score, which is exactly one.
        assertEquals(1, DatabaseClient.getAppDatabase().videoScoreDao().getAllFromTimeVideoMetric(0).size());
    }

    @Test
    public void startButtonAsksFirstWithoutInternetOrWhileMusicPlays() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is kept so it can be restored for the second press.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network, the start button shows the no-internet dialog and stays enabled.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        ConnectionTestActivity activity = pressStart();
        assertEquals("No internet connection", ((MaterialDialog) ShadowDialog.getLatestDialog()).getTitleView().getText().toString());
        assertTrue(activity.startButton.isEnabled());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        // With music playing, the start button asks first; confirming starts the run, which
        // disables the button.
        shadowOf((AudioManager) activity.getSystemService(Context.AUDIO_SERVICE)).setIsMusicActive(true);
        pressStart();
        MaterialDialog ask = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("Streaming in progress", ask.getTitleView().getText().toString());
        ask.getActionButton(DialogAction.POSITIVE).performClick();
        assertFalse(activity.startButton.isEnabled());
    }
}
