/*
 * Walks the main screen's first launch as a user would: terms, onboarding and both permission
 * prompts are answered through the shown views, then the test checks the stored token, the
 * tracking work, the detected country and its ranking, and switches country from the flag's
 * dialog. grantAsked answers each prompt by dispatching a result intent to the activity, so its
 * own permission-result handling runs. Each click needs its view already shown, so the steps only
 * work in this order.
 */
package com.obrazo.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

import androidx.work.WorkManager;

import com.obrazo.R;
import com.obrazo.sdk.utils.PreferencesManager;
import com.obrazo.sdk.workers.TrackingManager;
import com.obrazo.ui.activities.MainActivity;
import com.obrazo.utils.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainScreenTest extends UiTestBase {

    /**
     * Job 9: the first launch answers terms, onboarding and both permissions, starts tracking, shows the country the
     * server detected from the network (Malaysia), caches all ranks; the flag's picker switches to another country.
     */
    @Test
    public void firstLaunchShowsTheDetectedCountryAndThePickerSwitchesIt() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Set before the activity is built so the app reads this operator code on creation; the
        // assertions below expect it to yield "MY".
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkOperator("50212");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Lets delayed steps run so the terms screen is shown; click throws if the view it looks
        // for isn't shown.
        settle(300);
        click(id(R.id.accept));
        click(id(R.id.button_skip));
        click(id(R.id.button_finish));
        // Location is asked before phone state; grantAsked checks only the last request, so
        // swapping these two calls fails.
        grantAsked(main, Manifest.permission.ACCESS_FINE_LOCATION);
        grantAsked(main, Manifest.permission.READ_PHONE_STATE);
        awaitRanking(main);

        assertTrue(server.issuedTokens().contains(PreferencesManager.getInstance().getToken()));
        // Exactly one work item under that unique name, so starting the app enqueued tracking
        // once.
        assertEquals(1, WorkManager.getInstance(app).getWorkInfosForUniqueWork(TrackingManager.META_WORK).get().size());
        assertEquals("MY", Utils.getInstance().iso);
        assertEquals(Arrays.asList("Harimau Mobile", "Selat Telco"), rankingNames(main));
        // Ranks for other countries are cached at start, not only those of the shown country.
        assertTrue(PreferencesManager.getInstance().getCachedRanksByCountry("SG").contains("Merlion Mobile"));

        press(main, R.id.country);
        // tap climbs from the matched text to a clickable parent, or clicks the list row holding
        // it.
        tap(find(latestDialog(), text("Singapore")));
        awaitRanking(main);
        assertEquals("SG", Utils.getInstance().iso);
        assertEquals(Arrays.asList("Merlion Mobile", "Straits Wireless"), rankingNames(main));
    }

    private static void grantAsked(MainActivity main, String permission) throws Exception {
        // Null when the activity asked for nothing, which the next assertion reports.
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertNotNull("a permission request", asked);
        assertTrue(Arrays.asList(asked.requestedPermissions).contains(permission));
        // Granted before the result is dispatched, so a check made while handling it sees the
        // permissions held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        // Answered the way Android answers a request (which also ends the request in progress).
        Intent answer = new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, asked.requestedPermissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[asked.requestedPermissions.length]);
        // The results array is all zeros, which equals PERMISSION_GRANTED for every name.
        shadowOf(main).internalCallDispatchActivityResult("@android:requestPermissions:", asked.requestCode,
                Activity.RESULT_OK, answer);
        settle(100);
    }
}
