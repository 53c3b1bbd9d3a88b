/*
 * Drives the app's feedback screens in Robolectric and checks the JSON they post to the test
 * server. Each test opens the main screen with openMain and acts on views through helpers such as
 * click, tap, press and drawer. It then uses follow to reach the activity a click started.
 * Validation is checked by reading the TextInputLayout error and confirming nothing was posted;
 * the field is then corrected and the request is awaited through its visible confirmation.
 */
package com.obrazo.ui;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonObject;
import com.obrazo.R;
import com.obrazo.sdk.utils.FirstLaunch;
import com.obrazo.ui.activities.AboutActivity;
import com.obrazo.ui.activities.ContactActivity;
import com.obrazo.ui.activities.MainActivity;
import com.obrazo.ui.activities.RateActivity;
import com.obrazo.ui.activities.SendReviewActivity;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FeedbackTest extends UiTestBase {

    /**
     * Jobs 9 and 12: on a later launch with a known SIM country the review prompt leads through the operator choice
     * to the review form; an empty name is refused, then the review is posted with the device info, the success panel
     * shows and the prompt is booked.
     */
    @Test
    public void promptedReviewIsRefusedWithoutANameThenPosted() throws Exception {
        // Marking an earlier launch lets the review prompt be offered when the main screen opens.
        FirstLaunch.getInstance().launchedBefore = true;
        // The SIM operator is set on the created activity's telephony service, so the prompt's
        // operator lookup has a value.
        MainActivity main = openMain(false, created -> shadowOf((TelephonyManager) created.getSystemService(
                Context.TELEPHONY_SERVICE)).setSimOperator("51010"));
        // Opening the main screen counts one prompt.
        assertEquals(1, FirstLaunch.getInstance().promptsCount());
        click(id(R.id.button_yes));
        // The operator list loads asynchronously, so the dialog is polled until the entry appears.
        await("operators to choose", 10000, () -> find(latestDialog(), text("Nusantara Cell")) != null);
        tap(find(latestDialog(), text("Nusantara Cell")));
        SendReviewActivity form = follow(main, SendReviewActivity.class);

        fill(form.titleInputLayout, "Steady signal");
        fill(form.commentsInputLayout, "Good 4G on my commute.");
        form.ratingBar.setRating(4);
        press(form, R.id.publishBtn);
        // With the name left empty, publishing sets the required error and posts nothing.
        assertEquals(form.getString(R.string.required), form.nameInputLayout.getError().toString());
        assertTrue(server.postedReviews().isEmpty());

        fill(form.nameInputLayout, "Tester");
        press(form, R.id.publishBtn);
        // The success panel appears only after the post completes.
        await("success panel", 10000, () -> form.reviewAdded.getVisibility() == View.VISIBLE);
        JsonObject posted = server.postedReviews().get(0);
        assertEquals(101, posted.get("operatorId").getAsInt());
        assertEquals(4, posted.get("ux_rating").getAsInt());
        assertTrue(posted.has("mobileClientId") && posted.has("deviceModel"));
        // Posting the review also records that the review prompt was shown.
        assertTrue(FirstLaunch.getInstance().reviewPopupShown());
    }

    /** Job 13: the row's rate button opens the form for its operator; the three ratings are posted, then thanked. */
    @Test
    public void ratingIsPostedAndThanked() throws Exception {
        MainActivity main = openMain(false);
        ((ViewGroup) main.findViewById(R.id.content_view)).getChildAt(1)
                .findViewById(R.id.rate_btn).performClick();
        RateActivity form = follow(main, RateActivity.class);
        assertTrue(form.textView.getText().toString().contains("Garuda Mobile"));
        form.ratingBar.setRating(5);
        form.ratingBar2.setRating(4);
        form.ratingBar3.setRating(2);
        press(form, R.id.publishBtn);

        await("thanks", 10000, () -> find(text(form.getString(R.string.success_rating))) != null);
        JsonObject posted = server.postedRatings().get(0);
        assertEquals(102, posted.get("operatorId").getAsInt());
        // Each rating bar maps to its own field: ux_rating, recommend_rating and price_rating.
        assertEquals(5, posted.get("ux_rating").getAsInt());
        assertEquals(4, posted.get("recommend_rating").getAsInt());
        assertEquals(2, posted.get("price_rating").getAsInt());
        assertTrue(posted.has("mobileClientId"));
        // Confirming the thanks dialog finishes the rate form.
        tap(find(latestDialog(), text(form.getString(android.R.string.ok))));
        assertTrue(form.isFinishing());
    }

    /** Job 14: the drawer opens the contact form; a bad email is refused, then the message is sent and thanked. */
    @Test
    public void contactMessageIsSentAfterTheEmailIsMended() throws Exception {
        MainActivity main = openMain(false);
        drawer(main, R.id.nav_contact);
        ContactActivity form = follow(main, ContactActivity.class);
        fill(form.nameInputLayout, "Tester");
        // An address without a domain suffix fails the email check.
        fill(form.emailInputLayout, "tester@example");
        fill(form.messageInputLayout, "The map tab is empty.");
        press(form, R.id.send_button);
        assertEquals(form.getString(R.string.invalid), form.emailInputLayout.getError().toString());

        fill(form.emailInputLayout, "tester@example.com");
        press(form, R.id.send_button);
        await("thanks", 10000, () -> find(text(form.getString(R.string.thanks_for_contacting_us))) != null);
        List<JsonObject> sent = server.contactMessages();
        // Only the second send reached the server.
        assertEquals(1, sent.size());
        assertEquals("tester@example.com", sent.get(0).get("email").getAsString());
    }

    /**
     * Jobs 9 and 15: the drawer's language switch recreates the main screen in Indonesian (country names from
     * countries-id.json); its drawer then opens About with the about text in Indonesian, whose drawer leads on.
     */
    @Test
    public void languageSwitchRecreatesInIndonesianAndAboutFollows() throws Exception {
        MainActivity main = openMain(false);
        drawer(main, R.id.nav_language);
        tap(find(latestDialog(), text("Indonesian")));
        // mainController now holds a new activity instance, which shows that the language change
        // recreated the screen.
        MainActivity recreated = mainController.get();
        assertNotSame(main, recreated);
        awaitRanking(recreated);
        // Both the ranking title and the country names now appear in Indonesian.
        assertNotNull(find(recreated.getWindow().getDecorView(), text("Peringkat")));
        press(recreated, R.id.country);
        assertNotNull(find(latestDialog(), text("Singapura")));

        drawer(recreated, R.id.nav_about);
        AboutActivity about = follow(recreated, AboutActivity.class);
        TextView text = about.findViewById(R.id.about_text);
        await("about text", 10000, () -> text.getText().length() > 0);
        assertTrue(text.getText().toString().startsWith("Aplikasi ini membandingkan operator seluler"));
        // The about text is requested with the Indonesian language code.
        assertTrue(server.requests().contains("GET /api/about?lang=id"));
        // About's own drawer must still lead on to the contact form.
        drawer(about, R.id.nav_contact);
        follow(about, ContactActivity.class);
    }

    private static void fill(TextInputLayout field, String text) {
        // Sets the text directly on the layout's edit field, without any typing events.
        field.getEditText().setText(text);
    }
}
