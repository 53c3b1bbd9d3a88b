/*
 * Static helpers that MainPingActivity calls to run its two location features only once
 * permissions allow, and the routing of the system's answer back to it. Request codes and
 * permission arrays are paired per feature, and the same pair is used when asking and when
 * dispatching the result. The activity must forward onRequestPermissionsResult here. Rationale
 * requests keep the activity through a weak reference.
 */
package com.obrazo.sdk;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.obrazo.ping.MainPingActivity;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

/**
 * Hand-written in the form PermissionsDispatcher 4.x generates for MainPingActivity's
 * @NeedsPermission methods, under the ...WithCheck names the activity calls. Each runs the method
 * at once when its permissions are held; otherwise it shows the matching @OnShowRationale dialog
 * or asks the system. onRequestPermissionsResult routes the answer to the method or its
 * @OnPermissionDenied method (the activity declares no @OnNeverAskAgain).
 */
public final class MainPingActivityPermissionsDispatcher {
    /**
     * These codes repeat values used by MainActivityPermissionsDispatcher; that is harmless only
     * because each activity forwards its results to its own dispatcher.
     */
    private static final int REQUEST_STARTBACKGROUNDLOCATIONACCESS = 0;

    /**
     * Background access also lists ACCESS_BACKGROUND_LOCATION, so every one of the three must be
     * held for this feature to run directly.
     */
    private static final String[] PERMISSION_STARTBACKGROUNDLOCATIONACCESS = new String[] {"android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_BACKGROUND_LOCATION"};

    private static final int REQUEST_STARTLOCATIONACCESS = 1;

    private static final String[] PERMISSION_STARTLOCATIONACCESS = new String[] {"android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION"};

    private MainPingActivityPermissionsDispatcher() {
    }

    /**
     * With no rationale due, the system is asked at once and the answer returns through
     * onRequestPermissionsResult under code 0.
     */
    public static void startBackgroundLocationAccessWithCheck(@NonNull MainPingActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_STARTBACKGROUNDLOCATIONACCESS)) {
            target.startBackgroundLocationAccess();
        } else {
            if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_STARTBACKGROUNDLOCATIONACCESS)) {
                target.showBackgroundLocationRationale(new MainPingActivityStartBackgroundLocationAccessPermissionRequest(target));
            } else {
                ActivityCompat.requestPermissions(target, PERMISSION_STARTBACKGROUNDLOCATIONACCESS, REQUEST_STARTBACKGROUNDLOCATIONACCESS);
            }
        }
    }

    public static void startLocationAccessWithCheck(@NonNull MainPingActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_STARTLOCATIONACCESS)) {
            target.startLocationAccess();
        } else {
            if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_STARTLOCATIONACCESS)) {
                target.showLocationRationale(new MainPingActivityStartLocationAccessPermissionRequest(target));
            } else {
                ActivityCompat.requestPermissions(target, PERMISSION_STARTLOCATIONACCESS, REQUEST_STARTLOCATIONACCESS);
            }
        }
    }

    /**
     * Any denial goes to the feature's denied method; there is no separate never-ask branch here.
     * Unknown codes are ignored.
     */
    public static void onRequestPermissionsResult(@NonNull MainPingActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_STARTBACKGROUNDLOCATIONACCESS:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.startBackgroundLocationAccess();
                } else {
                    target.onBackgroundLocationDenied();
                }
                break;
            case REQUEST_STARTLOCATIONACCESS:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.startLocationAccess();
                } else {
                    target.onLocationDenied();
                }
                break;
            default:
                break;
        }
    }

    /**
     * proceed re-asks under the background code so the result routes back here; cancel counts as a
     * denial; a cleared reference makes both no-ops.
     */
    private static final class MainPingActivityStartBackgroundLocationAccessPermissionRequest implements PermissionRequest {
        private final WeakReference<MainPingActivity> weakTarget;

        private MainPingActivityStartBackgroundLocationAccessPermissionRequest(@NonNull MainPingActivity target) {
            this.weakTarget = new WeakReference<MainPingActivity>(target);
        }

        @Override
        public void proceed() {
            MainPingActivity target = weakTarget.get();
            if (target == null) return;
            ActivityCompat.requestPermissions(target, PERMISSION_STARTBACKGROUNDLOCATIONACCESS, REQUEST_STARTBACKGROUNDLOCATIONACCESS);
        }

        @Override
        public void cancel() {
            MainPingActivity target = weakTarget.get();
            if (target == null) return;
            target.onBackgroundLocationDenied();
        }
    }

    /**
     * Same pattern for plain location access under code 1.
     */
    private static final class MainPingActivityStartLocationAccessPermissionRequest implements PermissionRequest {
        private final WeakReference<MainPingActivity> weakTarget;

        private MainPingActivityStartLocationAccessPermissionRequest(@NonNull MainPingActivity target) {
            this.weakTarget = new WeakReference<MainPingActivity>(target);
        }

        @Override
        public void proceed() {
            MainPingActivity target = weakTarget.get();
            if (target == null) return;
            ActivityCompat.requestPermissions(target, PERMISSION_STARTLOCATIONACCESS, REQUEST_STARTLOCATIONACCESS);
        }

        @Override
        public void cancel() {
            MainPingActivity target = weakTarget.get();
            if (target == null) return;
            target.onLocationDenied();
        }
    }
}
