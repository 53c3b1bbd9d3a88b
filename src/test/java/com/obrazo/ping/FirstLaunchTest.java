/*
 * Drives the ping launcher's first start under Robolectric: the terms screen, the help pager, the
 * location rationale dialog and permission request, then the tracking work and the server's token.
 * The @Before hook marks both location permissions as asked before, so the launcher's own
 * rationale dialog comes ahead of any system request. One test accepts everything and follows
 * tracking into the background after the launcher stops. The other declines data collection and
 * location, then starts the launcher again to check that no dialog or permission prompt returns.
 */
package com.obrazo.ping;

import android.Manifest;
import android.view.View;

import androidx.work.impl.model.WorkSpec;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.obrazo.sdk.utils.FirstLaunch;
import com.obrazo.sdk.utils.PreferencesManager;
import com.obrazo.sdk.utils.SettingsManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.obrazo.sdk.workers.TrackingManager.META_WORK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 1: the launcher's first launch (terms, help pager, location permission, tracking) and the start after it. */
public class FirstLaunchTest extends PingTestBase {

    @Before
    public void locationWasAskedBefore() {
        // With the rationale flag true for both fine and coarse location, each test reads the
        // launcher's rationale dialog as the latest dialog.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true);
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_COARSE_LOCATION, true);
    }

    @Test
    public void acceptPagerAndAllowStartTrackingWhichGoesOnInBackground() throws Exception {
        ActivityController<MainPingActivity> launch = start(MainPingActivity.class);
        MainPingActivity activity = launch.get();
        click(activity.privacyPolicyFragment, R.id.accept);
        OnboardingPingDialog pager = activity.onboardingDialog;
        // The help pager holds four pages; next moves from page 0 to 1, and skip jumps to the end,
        // where the finish button is visible.
        assertEquals(4, pager.pagerAdapter.getCount());
        click(pager, R.id.button_next);
        assertEquals(1, pager.viewPager.getCurrentItem());
        click(pager, R.id.button_skip);
        assertEquals(View.VISIBLE, pager.finishButton.getVisibility());
        click(pager, R.id.button_finish);

        MaterialDialog rationale = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.location_permission_rationale), rationale.getContentView().getText().toString());
        // The positive button leads to the runtime request that the activity shadow records and
        // the lines below answer.
        rationale.getActionButton(DialogAction.POSITIVE).performClick();
        // The system's permission screen covers the launcher (pausing it); the user allows.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The result arrives while the launcher is paused and resume follows it, in the order a
        // device would use.
        launch.pause();
        shadowOf(app).grantPermissions(request.requestedPermissions);
        // Zero is PackageManager.PERMISSION_GRANTED, one entry for each of the two location
        // permissions.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{0, 0});
        launch.resume();

        await("tracking", 15000, () -> pendingWork(META_WORK) != null);
        // The token kept in preferences must be one the test server issued, so authorization took
        // place before tracking.
        assertTrue(server.issuedTokens().contains(PreferencesManager.getInstance().getToken()));
        assertNotNull(SettingsManager.getInstance().getSettings());
        WorkSpec appOpen = pendingWork(META_WORK);
        assertTrue(appOpen.input.getBoolean("isAppOpen", false));

        // Leaving the app: the launcher's pause restarts tracking, then the process's ON_STOP runs it in background.
        launch.pause().stop();
        // The work captured at app open has its own id, so a different id under the same unique
        // name means tracking was enqueued again.
        await("restart", 15000, () -> !appOpen.id.equals(pendingWork(META_WORK).id));
        idleFor(1000);
        await("background tracking", 15000, () -> pendingWork(META_WORK).input.getBoolean("isClosed", false));
    }

    @Test
    public void declineAndDenyEndAuthorizedWithoutTrackingAndTheNextStartShowsTheGames() throws Exception {
        ActivityController<MainPingActivity> launch = start(MainPingActivity.class);
        MainPingActivity activity = launch.get();
        // Configure changes the terms screen so that the next accept turns measurements off, as
        // checked just below.
        click(activity.privacyPolicyFragment, R.id.configure);
        click(activity.privacyPolicyFragment, R.id.accept); // now "no data collection"
        assertFalse(FirstLaunch.getInstance().isMeasurementsAllowed());
        click(activity.onboardingDialog, R.id.button_skip);
        click(activity.onboardingDialog, R.id.button_finish);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEGATIVE).performClick();
        idle();
        // Declining the rationale leaves no runtime request at all, only the denial toast.
        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertEquals(activity.getString(R.string.dangerous_permissions_denied), ShadowToast.getTextOfLatestToast());

        launch.pause();
        await("authorization", 15000, () -> server.issuedTokens().contains(PreferencesManager.getInstance().getToken()));
        // The short wait lets a late enqueue show up before the check that no tracking work
        // exists.
        settle(500);
        assertNull(pendingWork(META_WORK));
        launch.stop().destroy();

        // Clearing the dialog record means the check below sees only dialogs of the second start.
        ShadowDialog.reset();
        MainPingActivity next = start(MainPingActivity.class).get();
        // Waiting for the second row proves that the games list opens directly on the later start.
        row(next.findViewById(R.id.recyclerView), 1);
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(next).getLastRequestedPermission());
    }
}
