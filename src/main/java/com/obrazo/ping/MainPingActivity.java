/*
 * Hosts the games list and takes a new user through the privacy policy dialog, the onboarding
 * dialog and location permission requests, in that order. onCreate picks the first step still
 * pending from the flags in FirstLaunch. onAccept and onDecline store consent and open onboarding,
 * and onBoardingFinish marks onboarding done and asks for location when shouldRequestPermission is
 * set. Permission checks and rationale dialogs go through MainPingActivityPermissionsDispatcher,
 * and a refusal stores hideLocationRequest so that requestPermission stops asking. Each pause
 * sends game metrics and starts or declines tracking on a background thread.
 */
package com.obrazo.ping;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.obrazo.ping.fragment.GamesFragment;
import com.obrazo.sdk.MainPingActivityPermissionsDispatcher;
import com.obrazo.sdk.utils.FirstLaunch;
import com.obrazo.sdk.workers.SendGameMetricsWorker;
import com.obrazo.sdk.workers.TrackingManager;
import com.obrazo.ui.fragments.PrivacyPolicyFragment;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

@RuntimePermissions
public class MainPingActivity extends AppCompatActivity implements
        OnboardingPingDialog.OnFinishListener,
        GamesFragment.OnBoardingListener,
        PrivacyPolicyFragment.OnAcceptListener {

    public OnboardingPingDialog onboardingDialog;
    public PrivacyPolicyFragment privacyPolicyFragment;
    /**
     * Set when onboarding is opened from onCreate or after the privacy policy, so finishing
     * onboarding goes on to the location request. requestPermission clears it, so a later
     * onboarding asks only if the flag is set again.
     */
    public boolean shouldRequestPermission = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // No fragment is restored: the games list and the dialogs get their listener in code, not
        // from saved state, so each start builds them anew.
        super.onCreate(null);

        setContentView(R.layout.activity_main_ping);

        showGamesFragment();

        // Exactly one branch runs: the privacy policy comes first, then onboarding. Only once both
        // are done is permission requested at once and tracking started or declined according to
        // the stored consent.
        if (!FirstLaunch.getInstance().isTermsAndConditionsAccepted()) {
            showPrivacyPolicy();
        } else if (!FirstLaunch.getInstance().isPingOnboardingCompleted()) {
            showOnBoarding(0);
            shouldRequestPermission = true;
            // While onboarding runs, tracking is declined, and onMeasurementsResult is the
            // callback that hides the progress bar and, on success, rebuilds the games list.
            TrackingManager.authorizeWithoutTracking(this, this::onMeasurementsResult);
        } else {
            requestPermission();
            if (FirstLaunch.getInstance().isMeasurementsAllowed()) {
                TrackingManager.startTracking(this);
            } else {
                TrackingManager.authorizeWithoutTracking(this, null);
            }
        }
    }

    /**
     * Accepting the policy also allows measurements; tracking itself is decided later, in onCreate
     * or in startTrackingSession on a pause.
     */
    @Override
    public void onAccept() {
        FirstLaunch.getInstance().isTermsAndConditionsAccepted(true);
        FirstLaunch.getInstance().isMeasurementsAllowed(true);
        showOnBoarding(0);
        shouldRequestPermission = true;
    }

    /**
     * Declining still marks the terms as accepted, so the policy is not shown again; only
     * measurements are turned off.
     */
    @Override
    public void onDecline() {
        FirstLaunch.getInstance().isTermsAndConditionsAccepted(true);
        FirstLaunch.getInstance().isMeasurementsAllowed(false);
        showOnBoarding(0);
        shouldRequestPermission = true;
    }

    @Override
    public void onBoardingFinish(Integer result) {
        FirstLaunch.getInstance().isPingOnboardingCompleted(true);
        // Result 0 comes from variants 0 and 1; other variants do not lead to a permission request
        // here.
        if (result == 0 && shouldRequestPermission) {
            requestPermission();
        }
    }

    public final void showPrivacyPolicy() {
        // Returns while a policy dialog is still attached, so repeated calls don't stack a second
        // one on top of the first.
        if (privacyPolicyFragment != null && privacyPolicyFragment.isAdded()) {
            return;
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.addToBackStack(null);
        privacyPolicyFragment = PrivacyPolicyFragment.newInstance();
        privacyPolicyFragment.show(ft, "privacy_policy_dialog");
    }

    /**
     * Uses the same guard as showPrivacyPolicy. This override is also how the games list opens
     * onboarding, and it leaves shouldRequestPermission as it is.
     */
    @Override
    public void showOnBoarding(int variant) {
        if (onboardingDialog != null && onboardingDialog.isAdded()) {
            return;
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.addToBackStack(null);
        onboardingDialog = OnboardingPingDialog.newInstance(this, variant);
        onboardingDialog.show(ft, "ping_dialog");
    }

    public final void showGamesFragment() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        GamesFragment gamesFragment = new GamesFragment();
        gamesFragment.listener = this;
        ft.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
        // Replacing keeps one games list in the container when this runs again.
        ft.replace(R.id.container, gamesFragment);
        // The change still goes through after state has been saved, for example when
        // onMeasurementsResult arrives late.
        ft.commitAllowingStateLoss();
    }

    @Override
    public void onPause() {
        // Metrics and tracking run off the main thread. Each pause submits the work to a newly
        // created pool, which is shut down once the work has run.
        ExecutorService pool = Executors.newScheduledThreadPool(2);
        pool.execute(this::startTrackingSession);
        pool.shutdown();

        super.onPause();
    }

    @SuppressLint("NeedOnRequestPermissionsResult")
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first permission in the result is checked. When it is granted, the background
        // location dialog may follow, and that dialog itself shows only on API 30.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            showBackgroundLocationDialog();
        }
    }

    public void requestPermission() {
        // Cleared before any early return, so a pending request from onboarding is used up even
        // when hideLocationRequest stops it.
        shouldRequestPermission = false;
        if (FirstLaunch.getInstance().hideLocationRequest()) {
            return;
        }
        // If fine location is already held, the code goes straight to the background dialog.
        // Without it, API 29 asks for foreground and background location together, while other
        // levels ask for coarse and fine only.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            showBackgroundLocationDialog();
        } else if (Build.VERSION.SDK_INT == 29) {
            MainPingActivityPermissionsDispatcher.startBackgroundLocationAccessWithCheck(this);
        } else {
            MainPingActivityPermissionsDispatcher.startLocationAccessWithCheck(this);
        }
    }

    public final void showBackgroundLocationDialog() {
        // Shown only on API 30, and only when the system says a rationale for background location
        // should be shown; otherwise nothing happens.
        if (Build.VERSION.SDK_INT != 30) {
            return;
        }
        if (!shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Application needs background location access");
        builder.setMessage("Application requires access to location in order to display how well your network perform in different games from different places. Please choose in the next window 'Allow all the time'");
        builder.setPositiveButton(android.R.string.ok, this::requestBackgroundPermission);
        // Cancel stores hideLocationRequest, so requestPermission returns early from then on; OK
        // goes on to the system request for background location.
        builder.setNegativeButton(android.R.string.cancel, MainPingActivity::dismissBackgroundDialog);
        builder.setCancelable(true);
        builder.show();
    }

    public static void dismissBackgroundDialog(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        FirstLaunch.getInstance().hideLocationRequest(true);
    }

    private void requestBackgroundPermission(DialogInterface dialogInterface, int i) {
        ActivityCompat.requestPermissions(
                this,
                new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION},
                4
        );
    }

    /**
     * Runs on the pool thread from onPause. Metrics are sent first, then tracking is started or
     * declined according to the stored measurements consent.
     */
    private void startTrackingSession() {
        SendGameMetricsWorker sendGameMetricsWorker = new SendGameMetricsWorker();
        sendGameMetricsWorker.doWork(getApplicationContext());

        if (FirstLaunch.getInstance().isMeasurementsAllowed()) {
            TrackingManager.startTracking(getApplicationContext());
        } else {
            TrackingManager.authorizeWithoutTracking(this, null);
        }
    }

    /**
     * The body is empty. startBackgroundLocationAccessWithCheck in the dispatcher, called from
     * requestPermission, checks or requests the three permissions and calls this once they are
     * held, so the grant is the whole effect.
     */
    @RequiresApi(api = Build.VERSION_CODES.Q)
    @NeedsPermission({Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION})
    public void startBackgroundLocationAccess() {
    }

    /**
     * Counterpart for coarse and fine location, used by requestPermission on levels other than API
     * 29; its body is empty too.
     */
    @NeedsPermission({Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION})
    public void startLocationAccess() {
    }

    /**
     * Shown by the dispatcher before it asks again for coarse and fine location. Allow lets the
     * request go on, and Deny cancels it and stops later requests.
     */
    @OnShowRationale({Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION})
    public void showLocationRationale(final PermissionRequest request) {
        new MaterialDialog.Builder(this)
                .content(R.string.location_permission_rationale)
                .positiveText(R.string.button_allow)
                .onPositive(((dialog, which) -> allowLocation(request, dialog, which)))
                .positiveColor(ContextCompat.getColor(this, R.color.selectedMenuItemColor))
                .negativeText(R.string.button_deny)
                .onNegative(((dialog, which) -> denyLocation(request, dialog, which)))
                .negativeColor(ContextCompat.getColor(this, R.color.selectedMenuItemColor))
                .show();
    }

    /**
     * The same rationale, for the API 29 path that also covers background location.
     */
    @RequiresApi(api = Build.VERSION_CODES.Q)
    @OnShowRationale({Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_BACKGROUND_LOCATION})
    public void showBackgroundLocationRationale(final PermissionRequest request) {
        new MaterialDialog.Builder(this)
                .content(R.string.location_permission_rationale)
                .positiveText(R.string.button_allow)
                .onPositive(((dialog, which) -> allowBackgroundLocation(request, dialog, which)))
                .positiveColor(ContextCompat.getColor(this, R.color.selectedMenuItemColor))
                .negativeText(R.string.button_deny)
                .onNegative(((dialog, which) -> denyBackgroundLocation(request, dialog, which)))
                .negativeColor(ContextCompat.getColor(this, R.color.selectedMenuItemColor))
                .show();
    }

    /**
     * Runs when coarse or fine location is refused; a short toast tells the user the permissions
     * were denied.
     */
    @OnPermissionDenied({Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION})
    public void onLocationDenied() {
        startLocationAccess();
        Toast.makeText(this, R.string.dangerous_permissions_denied, Toast.LENGTH_SHORT).show();
    }

    /**
     * Background counterpart of onLocationDenied, for the API 29 path.
     */
    @RequiresApi(api = Build.VERSION_CODES.Q)
    @OnPermissionDenied({Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_BACKGROUND_LOCATION})
    public void onBackgroundLocationDenied() {
        startBackgroundLocationAccess();
        Toast.makeText(this, R.string.dangerous_permissions_denied, Toast.LENGTH_SHORT).show();
    }

    public static void allowLocation(PermissionRequest request, MaterialDialog dialog, DialogAction which) {
        request.proceed();
    }

    /**
     * Cancelling also stores hideLocationRequest, so requestPermission returns at once from then
     * on, including when called from onCreate.
     */
    public static void denyLocation(PermissionRequest request, MaterialDialog dialog, DialogAction which) {
        request.cancel();
        FirstLaunch.getInstance().hideLocationRequest(true);
    }

    public static void allowBackgroundLocation(PermissionRequest request, MaterialDialog dialog, DialogAction which) {
        request.proceed();
    }

    /**
     * Like denyLocation, this stops later location requests.
     */
    public static void denyBackgroundLocation(PermissionRequest request, MaterialDialog dialog, DialogAction which) {
        request.cancel();
        FirstLaunch.getInstance().hideLocationRequest(true);
    }

    /**
     * The progress bar is hidden whatever the result. On success, the games list is replaced by a
     * fresh one and tracking stops.
     */
    private void onMeasurementsResult(boolean result) {
        findViewById(R.id.progressBar).setVisibility(View.GONE);
        if (result) {
            showGamesFragment();
            TrackingManager.stopTracking(getApplicationContext());
        }
    }
}
