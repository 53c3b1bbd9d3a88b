/*
 * Checks the ranking tab: switching segments reorders the operator rows, expanding a row reveals
 * labelled figures, and the rate and review buttons start their screens with that row's operator.
 * Segments are picked by clicking a child of the segmented control by index, and rows are read by
 * position from the content view, so both depend on the layout's child order. The offline case
 * relies on ranks cached at startup, with the network then removed before the country changes.
 */
package com.obrazo.ui;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;

import com.obrazo.R;
import com.obrazo.sdk.utils.PreferencesManager;
import com.obrazo.ui.activities.MainActivity;
import com.obrazo.ui.activities.RateActivity;
import com.obrazo.ui.activities.SendReviewActivity;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

public class RankingTest extends UiTestBase {

    /**
     * Job 10: the ranking tab orders the operators per segment with trophies, figures and a hint, and the row's rate
     * and review buttons open their screens with that operator.
     */
    @Test
    public void segmentsRankTheOperatorsAndTheButtonsOpenTheirScreens() throws Exception {
        // Starts on a later launch with measurements off and returns once the ranking rows are
        // shown.
        MainActivity main = openMain(false);
        assertEquals(Arrays.asList("Nusantara Cell", "Garuda Mobile", "Kopi Net"), rankingNames(main));
        View best = row(main, 0);
        // Only the top row carries this best-score detail and the trophy.
        assertEquals("Best score in Indonesia", textOf(best, R.id.operator_details));
        assertEquals(View.VISIBLE, best.findViewById(R.id.folded_trophy_icon).getVisibility());
        assertEquals("8.2", textOf(best, R.id.network_quality_score_textView));
        assertEquals("6.9", textOf(best, R.id.price_score_textView));

        // Index 3 reverses the order and shows the price hint checked below.
        segment(main, 3);
        assertEquals(Arrays.asList("Kopi Net", "Garuda Mobile", "Nusantara Cell"), rankingNames(main));
        assertNotNull(find(text(main.getString(R.string.compare_mobile_operators_price))));
        View garuda = row(main, 1);
        // Rows start folded; clicking the folded part shows the expanded content with the buttons.
        garuda.findViewById(R.id.folded_content).performClick();
        assertEquals(View.VISIBLE, garuda.findViewById(R.id.expanded_content).getVisibility());

        garuda.findViewById(R.id.rate_btn).performClick();
        // follow fails unless the last started intent names RateActivity, then builds that screen
        // from the intent.
        RateActivity rate = follow(main, RateActivity.class);
        // The intent carries the clicked row's operator, here Garuda Mobile, second in this
        // segment.
        assertEquals(102, rate.operatorId);
        assertEquals("Rate Garuda Mobile", rate.getSupportActionBar().getTitle().toString());

        // Segment 1 gives the same order as the default at launch.
        segment(main, 1);
        assertEquals(Arrays.asList("Nusantara Cell", "Garuda Mobile", "Kopi Net"), rankingNames(main));
        row(main, 2).findViewById(R.id.review_btn).performClick();
        SendReviewActivity review = follow(main, SendReviewActivity.class);
        assertEquals(103, review.operatorId);
        assertEquals("Kopi Net", review.operatorName);
    }

    /**
     * Job 10: an expanded row's labels name the figures beside them, in the order of the stand-in's score rows (quality:
     * pre-paid quality, web browsing, video, then post-paid; ratings: 1 to 5 stars; price: pre-paid plans 1-3, then
     * post-paid).
     */
    @Test
    public void expandedRowsLabelTheFiguresBesideThem() throws Exception {
        MainActivity main = openMain(false);
        // The same view ids read differently per segment: pre_paid_textView1 reads "Web browsing"
        // in segment 1 and "Plan 1" in segment 3.
        assertEquals(Arrays.asList("Pre-paid quality", "Web browsing", "Video streaming", "Post-paid quality",
                "Web browsing", "Video streaming"), labels(main, 1, R.id.user_experience, R.id.pre_paid_textView1,
                R.id.pre_paid_textView2, R.id.overall_price_textView, R.id.post_paid_textView1, R.id.post_paid_textView2));
        assertEquals(Arrays.asList("1 star", "2 stars", "3 stars", "4 stars", "5 stars"), labels(main, 2,
                R.id.rating1_name_textView, R.id.rating2_name_textView, R.id.rating3_name_textView,
                R.id.rating4_name_textView, R.id.rating5_name_textView));
        assertEquals(Arrays.asList("Plan 1", "Plan 2", "Plan 3", "Plan 1", "Plan 2", "Plan 3"), labels(main, 3,
                R.id.pre_paid_textView1, R.id.pre_paid_textView2, R.id.pre_paid_textView3, R.id.post_paid_textView1,
                R.id.post_paid_textView2, R.id.post_paid_textView3));
    }

    /** Job 10 offline: a country change is answered from the ranks cached at start, with the offline dialog. */
    @Test
    public void offlineCountryChangeIsAnsweredFromTheCachedRanks() throws Exception {
        MainActivity main = openMain(false);
        // Waits for the cached ranks; going offline before they are stored leaves nothing for the
        // country change to fall back on.
        await("ranks cache", 10000, () -> PreferencesManager.getInstance().getRanksJson() != null);
        ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device read as offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);

        press(main, R.id.country);
        tap(find(latestDialog(), text("Singapore")));
        awaitRanking(main);

        assertEquals(Arrays.asList("Merlion Mobile", "Straits Wireless"), rankingNames(main));
        // No request for Singapore's ranks reached the server, so the rows came from the cache.
        assertFalse(server.requests().toString().contains("ranks/SG"));
        assertNotNull(find(text(main.getString(R.string.offline_error))));
    }

    private static View row(MainActivity main, int position) {
        // Returns null when the position is past the last row.
        return ((ViewGroup) main.findViewById(R.id.content_view)).getChildAt(position);
    }

    /** The labels of the segment's top row, expanded. */
    private static List<String> labels(MainActivity main, int segment, int... ids) throws Exception {
        // Each call leaves the screen on that segment, so later calls start from it.
        segment(main, segment);
        View top = row(main, 0);
        top.findViewById(R.id.folded_content).performClick();
        // Asserting the row is expanded first means the labels are read from shown views.
        assertEquals(View.VISIBLE, top.findViewById(R.id.expanded_content).getVisibility());
        List<String> labels = new ArrayList<>();
        for (int id : ids) {
            labels.add(textOf(top, id));
        }
        return labels;
    }

    private static void segment(MainActivity main, int position) throws Exception {
        ((ViewGroup) main.findViewById(R.id.segmented_control)).getChildAt(position).performClick();
        // Gives the segment switch time to rebuild the rows before anything reads them.
        settle(400);
    }
}
