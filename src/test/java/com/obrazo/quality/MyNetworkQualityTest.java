/*
 * Checks the network quality screen's two tabs against page and video scores written straight into
 * the Room database. The score tab is tested for its seven-day averages and marks, the deletion of
 * older rows, its text when there are too few rows, and a rotation while the averages load. The
 * map tab is tested for merged markers with their dialog and for its location prompt. store writes
 * rows that share one time and place, open builds the activity and returns the tab fragment in its
 * container, and the @After hook takes down the controller that each test sets.
 */
package com.obrazo.quality;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.obrazo.HostTestBase;
import com.obrazo.R;
import com.obrazo.host.StandInMap;
import com.obrazo.sdk.database.DatabaseClient;
import com.obrazo.sdk.database.PageLoadScore;
import com.obrazo.sdk.database.SDKRoomDatabase;
import com.obrazo.sdk.database.VideoLoadScore;
import com.obrazo.ui.activities.MyNetworkQualityActivity;
import com.obrazo.ui.fragments.MyQualityFragment;
import com.obrazo.ui.fragments.QualityMapFragment;
import com.obrazo.ui.fragments.ScoreFragment;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static java.util.stream.Collectors.toList;
import static org.robolectric.Shadows.shadowOf;

public class MyNetworkQualityTest extends HostTestBase {
    /**
     * One hour in milliseconds: 60 × 60 × 1000 = 3,600,000.
     */
    static final long HOUR = 3_600_000L;

    ActivityController<MyNetworkQualityActivity> controller;
    /**
     * Set only by open; the rotation test reads its activity through the controller instead.
     */
    MyNetworkQualityActivity activity;

    @After
    public void closeScreen() {
        controller.pause().stop().destroy();
    }

    /** Opens the screen as the drawer does and returns its tabs. */
    MyQualityFragment open() throws Exception {
        controller = Robolectric.buildActivity(MyNetworkQualityActivity.class).setup();
        activity = controller.get();
        settle(100);
        return (MyQualityFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * Writes one page row for each page score and one video row for each video score, all with the
     * same timestamp, latitude and longitude.
     */
    static void store(double[] pages, double[] videos, long time, double latitude, double longitude) {
        SDKRoomDatabase db = DatabaseClient.getAppDatabase();
        for (double score : pages) {
            db.pageLoadScoreDAO().insert(new PageLoadScore().score(score).timestamp(time).latitude(latitude).longitude(longitude));
        }
        for (double score : videos) {
            db.videoScoreDao().insert(new VideoLoadScore().score(score).timestamp(time).latitude(latitude).longitude(longitude));
        }
    }

    @Test
    public void scoreTabShowsTheWeekAveragesAndDeletesOlderRows() throws Exception {
        long now = System.currentTimeMillis();
        // Rows from an hour ago count; the zero pair at 8 × 24 hours falls outside seven days.
        // Pages average (8+9+10)/3 = 9 and videos (5+6+7)/3 = 6, which the test expects to read
        // Excellent and Fair.
        store(new double[]{8, 9, 10}, new double[]{5, 6, 7}, now - HOUR, 0, 0);
        store(new double[]{0}, new double[]{0}, now - 8 * 24 * HOUR, 0, 0);

        ScoreFragment score = open().scoreFragment;
        await("the averages", 10000, () -> score.infoTextView.getText().toString().startsWith("Based"));

        assertEquals("Excellent", score.webBrowsingMark.getText().toString());
        assertEquals("Fair", score.videoStreamingMark.getText().toString());
        assertEquals("Based on 3 web browsing and 3 video streaming measurements in the last 7 days.",
                score.infoTextView.getText().toString());
        SDKRoomDatabase db = DatabaseClient.getAppDatabase();
        // Each table drops from four rows to the three recent ones.
        await("older rows deleted", 10000, () -> db.pageLoadScoreDAO().getAll().size() == 3
                && db.videoScoreDao().getAllFromTimeVideoMetric(0).size() == 3);
    }

    /** Rotated while the averages still load (the io threads held back): the gone tab is left alone, the new one shows them. */
    @Test
    public void scoreTabRotatedWhileLoadingShowsTheAveragesOnTheNewScreen() throws Exception {
        store(new double[]{8, 9, 10}, new double[]{5, 6, 7}, System.currentTimeMillis() - HOUR, 0, 0);
        // Every io scheduler becomes this TestScheduler, so no io work runs until triggerActions;
        // the error handler collects errors that would otherwise be thrown.
        TestScheduler io = new TestScheduler();
        List<Throwable> errors = new ArrayList<>();
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> io);
        RxJavaPlugins.setErrorHandler(errors::add);
        try {
            // Recreating right after setup leaves the first screen's loads queued; triggering them
            // after the rotation must neither raise errors nor skip the new tab.
            controller = Robolectric.buildActivity(MyNetworkQualityActivity.class).setup().recreate();
            io.triggerActions();
            settle(300);
        } finally {
            // Resetting in finally restores RxJava's schedulers and error handler even if a step
            // fails.
            RxJavaPlugins.reset();
        }
        assertEquals(List.of(), errors);
        MyQualityFragment tabs = (MyQualityFragment) controller.get().getSupportFragmentManager().findFragmentById(R.id.container);
        // The score tab is the first child of the tabs fragment on the new screen.
        ScoreFragment score = (ScoreFragment) tabs.getChildFragmentManager().getFragments().get(0);
        assertEquals("Excellent", score.webBrowsingMark.getText().toString());
    }

    @Test
    public void scoreTabWithTooFewRowsLinksToTheAppSettings() throws Exception {
        // Two page rows, one fewer than in the first test, lead to the not-enough-data text with
        // no web mark.
        store(new double[]{9, 9}, new double[]{9, 9, 9}, System.currentTimeMillis() - HOUR, 0, 0);

        ScoreFragment score = open().scoreFragment;
        await("the text", 10000, () -> score.infoTextView.getText().toString().startsWith("There is not enough data"));
        assertEquals("", score.webBrowsingMark.getText().toString());
        Spanned text = (Spanned) score.infoTextView.getText();
        // The first clickable span opens the application details settings for this package.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(score.infoTextView);

        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals(Uri.fromParts("package", activity.getPackageName(), null), settings.getData());
    }

    @Test
    public void mapTabMergesPointsIntoMarkersWithTheirDialog() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        long now = System.currentTimeMillis();
        // One connection test in Jakarta (pages, then the video 40 s later) and an older page load in Singapore.
        store(new double[]{8}, new double[0], now - HOUR, -6.2, 106.8);
        store(new double[0], new double[]{6}, now - HOUR + 40_000, -6.2, 106.8);
        store(new double[]{9.5}, new double[0], now - 5 * HOUR, 1.35, 103.8);

        MyQualityFragment tabs = open();
        QualityMapFragment map = tabs.mapFragment;
        await("the points", 10000, () -> map.scoresByTime.size() == 2);
        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(1);
        settle(100);
        assertNull(ShadowDialog.getLatestDialog());

        // What Play services does when a map loads: installs its factories, then hands the map to the callback.
        StandInMap standIn = new StandInMap();
        map.mapReadyCallback.onMapReady(standIn.map);
        List<String> titles = new ArrayList<>();
        standIn.markers.forEach(options -> titles.add(options.getTitle()));
        // Titles are sorted because marker order is not checked.
        assertEquals(List.of("Score: 7.00", "Score: 9.50"), titles.stream().sorted().collect(toList()));

        // The user taps Jakarta's marker (its page and video scores merged).
        standIn.tap(titles.indexOf("Score: 7.00"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // In the merged dialog, the test expects page score 8 to read Good and video score 6 to
        // read Fair.
        assertEquals("Good", ((TextView) dialog.findViewById(R.id.web_browsing_mark)).getText().toString());
        assertEquals("Fair", ((TextView) dialog.findViewById(R.id.video_streaming_mark)).getText().toString());
    }

    @Test
    public void mapTabAsksForLocationThenSaysNotEnoughData() throws Exception {
        // Without the location permission, the map tab asks first; the positive button leads to
        // the request answered below.
        open();
        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(1);
        settle(100);
        MaterialDialog ask = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("Location permission required", ask.getTitleView().getText().toString());
        ask.getActionButton(DialogAction.POSITIVE).performClick();

        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // With the permission granted and no stored rows, the tab shows the not-enough-data
        // message.
        Dialog none = ShadowDialog.getLatestDialog();
        assertEquals("Come back later. You will be able to see network performance once we collect enough data around you",
                ((TextView) none.findViewById(android.R.id.message)).getText().toString());
    }
}
