package com.obrazo.ui;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.RatingBar;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.obrazo.R;
import com.obrazo.ui.activities.MainActivity;
import com.obrazo.ui.activities.ReviewsActivity;
import com.obrazo.ui.activities.SendReviewActivity;
import com.obrazo.ui.adapters.OperatorsScoreListAdapter;

import com.google.gson.Gson;
import com.obrazo.networking.beans.response.Data;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class ReviewsTest extends UiTestBase {

    /**
     * Jobs 11 and 12: the reviews tab lists the operators with stars and counts; a tap opens that operator's reviews
     * with the star breakdown and pages of reviews as the list scrolls; its write-review button opens the form for the
     * operator, and the review posted there then heads the reloaded list, which pages on without repeating.
     */
    @Test
    public void reviewsTabOpensTheOperatorsPagedReviews() throws Exception {
        MainActivity main = openMain(false);
        RecyclerView operators = reviewsTab(main);
        View first = operators.getChildAt(0);
        assertEquals("Nusantara Cell", textOf(first, R.id.operator_name));
        assertEquals("12 reviews 67 ratings", textOf(first, R.id.reviews_count_textView));
        assertEquals(3.5f, ((RatingBar) first.findViewById(R.id.operator_rating)).getRating(), 0f);

        first.performClick();
        ReviewsActivity reviews = follow(main, ReviewsActivity.class);
        RecyclerView list = reviews.findViewById(R.id.recyclerView);
        await("first page", 10000, () -> reviews.adapter.getItemCount() == 11);
        View header = list.getChildAt(0);
        assertEquals("22", textOf(header, R.id.ux_rating_5_textView));
        assertEquals("4", textOf(header, R.id.ux_rating_1_textView));
        assertEquals("Fast in the city", textOf(list.getChildAt(1), R.id.title_textView));

        list.scrollToPosition(10);
        await("second page", 10000, () -> reviews.adapter.getItemCount() == 13);
        assertEquals("OK overall", reviews.adapter.reviews.get(11).title);

        press(reviews, R.id.publishBtn);
        SendReviewActivity write = follow(reviews, SendReviewActivity.class);
        assertEquals(101, write.operatorId);
        write.titleInputLayout.getEditText().setText("Night owl");
        write.commentsInputLayout.getEditText().setText("Fast after midnight.");
        write.nameInputLayout.getEditText().setText("Tester");
        press(write, R.id.publishBtn);
        await("success panel", 10000, () -> write.reviewAdded.getVisibility() == View.VISIBLE);
        press(write, R.id.button);
        await("the new review on top", 10000, () -> "Night owl".equals(reviews.adapter.reviews.get(0).title));
        list.scrollToPosition(10);
        await("the rest after it", 10000, () -> reviews.adapter.getItemCount() == 14);
        assertEquals(13, reviews.adapter.reviews.stream().map(review -> review.title).distinct().count());
    }

    /** Job 11: a review that comes without its date shows the rest of its row with the date left empty. */
    @Test
    public void aReviewWithoutItsDateShowsWithAnEmptyDate() throws Exception {
        MainActivity main = openMain(false);
        RecyclerView operators = reviewsTab(main);
        operators.getChildAt(0).performClick();
        ReviewsActivity reviews = follow(main, ReviewsActivity.class);
        await("first page", 10000, () -> reviews.adapter.getItemCount() == 11);

        reviews.adapter.addReviews(List.of(new Gson().fromJson(
                "{\"title\": \"No date\", \"details\": \"Fine.\", \"author\": \"Ana\", \"ux_rating\": 4}", Data.class)));
        RecyclerView list = reviews.findViewById(R.id.recyclerView);
        list.scrollToPosition(11);
        settle(200);
        View row = list.findViewHolderForAdapterPosition(11).itemView;
        assertEquals("No date", textOf(row, R.id.title_textView));
        assertEquals("", textOf(row, R.id.date));
    }

    /** Job 11 offline: after an answer without operators, a country change offline still loads the new country's. */
    @Test
    public void anOfflineCountryChangeAfterAnAnswerWithoutOperatorsLoadsTheNewCountry() throws Exception {
        MainActivity main = openMain(false);
        RecyclerView operators = reviewsTab(main);
        ((OperatorsScoreListAdapter) operators.getAdapter()).setOperators(null);
        ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);

        press(main, R.id.country);
        tap(find(latestDialog(), text("Singapore")));
        await("Singapore's operators", 10000, () -> operators.getChildCount() == 2);
        assertEquals("Merlion Mobile", textOf(operators.getChildAt(0), R.id.operator_name));
    }

    /** The main screen's reviews tab, once it lists the operators. */
    static RecyclerView reviewsTab(MainActivity main) throws Exception {
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(1);
        RecyclerView operators = main.findViewById(R.id.recycler_view);
        await("operators", 10000, () -> operators.getChildCount() == 3);
        return operators;
    }
}
