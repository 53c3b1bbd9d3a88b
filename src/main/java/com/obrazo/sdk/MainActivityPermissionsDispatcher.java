/*
 * Static helpers that MainActivity calls in place of its permission-needing methods, plus the
 * routing of the system's answer back to it. Each feature pairs a request code with a permission
 * array; the same pair is used when asking the system and in the result switch, so the two must
 * stay in step. MainActivity must forward its onRequestPermissionsResult here, or granted features
 * never run. Rationale requests hold the activity only weakly.
 */
package com.obrazo.sdk;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.obrazo.ui.activities.MainActivity;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

/**
 * Hand-written in the form PermissionsDispatcher 4.x generates for MainActivity's
 * @NeedsPermission methods (the processor would emit it package-private in the activity's package).
 * Each ...WithPermissionCheck runs the method at once when its permissions are held; otherwise it
 * shows the matching @OnShowRationale dialog or asks the system. onRequestPermissionsResult routes
 * the answer to the method, its @OnPermissionDenied or its @OnNeverAskAgain method.
 */
public final class MainActivityPermissionsDispatcher {
    /**
     * Codes 0 to 2 are unique within this class; onRequestPermissionsResult tells the features
     * apart only by them.
     */
    private static final int REQUEST_ONLOCATIONPERMISSIONGRANTED = 0;

    private static final String[] PERMISSION_ONLOCATIONPERMISSIONGRANTED = new String[] {"android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION"};

    private static final int REQUEST_ONLOCATIONPERMISSIONGRANTEDQ = 1;

    /**
     * The same permissions as above, but under a code of their own, so a grant here runs
     * onLocationPermissionGrantedQ rather than onLocationPermissionGranted.
     */
    private static final String[] PERMISSION_ONLOCATIONPERMISSIONGRANTEDQ = new String[] {"android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION"};

    private static final int REQUEST_ONPHONESTATEPERMISSIONGRANTED = 2;

    private static final String[] PERMISSION_ONPHONESTATEPERMISSIONGRANTED = new String[] {"android.permission.READ_PHONE_STATE"};

    private MainActivityPermissionsDispatcher() {
    }

    /**
     * With no rationale due, including a first request, the system prompt appears directly; its
     * answer comes back through onRequestPermissionsResult with this code.
     */
    public static void onLocationPermissionGrantedWithPermissionCheck(@NonNull MainActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_ONLOCATIONPERMISSIONGRANTED)) {
            target.onLocationPermissionGranted();
        } else {
            if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_ONLOCATIONPERMISSIONGRANTED)) {
                target.showLocationRationale(new MainActivityOnLocationPermissionGrantedPermissionRequest(target));
            } else {
                ActivityCompat.requestPermissions(target, PERMISSION_ONLOCATIONPERMISSIONGRANTED, REQUEST_ONLOCATIONPERMISSIONGRANTED);
            }
        }
    }

    /**
     * Shows the same rationale method as the plain location check, but with a request that re-asks
     * under the Q code.
     */
    public static void onLocationPermissionGrantedQWithPermissionCheck(@NonNull MainActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_ONLOCATIONPERMISSIONGRANTEDQ)) {
            target.onLocationPermissionGrantedQ();
        } else {
            if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_ONLOCATIONPERMISSIONGRANTEDQ)) {
                target.showLocationRationale(new MainActivityOnLocationPermissionGrantedQPermissionRequest(target));
            } else {
                ActivityCompat.requestPermissions(target, PERMISSION_ONLOCATIONPERMISSIONGRANTEDQ, REQUEST_ONLOCATIONPERMISSIONGRANTEDQ);
            }
        }
    }

    public static void onPhoneStatePermissionGrantedWithPermissionCheck(@NonNull MainActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_ONPHONESTATEPERMISSIONGRANTED)) {
            target.onPhoneStatePermissionGranted();
        } else {
            if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_ONPHONESTATEPERMISSIONGRANTED)) {
                target.showReadPhoneStateRationale(new MainActivityOnPhoneStatePermissionGrantedPermissionRequest(target));
            } else {
                ActivityCompat.requestPermissions(target, PERMISSION_ONPHONESTATEPERMISSIONGRANTED, REQUEST_ONPHONESTATEPERMISSIONGRANTED);
            }
        }
    }

    /**
     * Unknown codes fall to default and are ignored. After a denial, no rationale due means the
     * user chose not to be asked again, so the never-ask handler runs instead of the denied one;
     * both location variants share these two handlers.
     */
    public static void onRequestPermissionsResult(@NonNull MainActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_ONLOCATIONPERMISSIONGRANTED:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.onLocationPermissionGranted();
                } else {
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_ONLOCATIONPERMISSIONGRANTED)) {
                        target.onLocationPermissionNeverAsk();
                    } else {
                        target.onLocationPermissionDenied();
                    }
                }
                break;
            case REQUEST_ONLOCATIONPERMISSIONGRANTEDQ:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.onLocationPermissionGrantedQ();
                } else {
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_ONLOCATIONPERMISSIONGRANTEDQ)) {
                        target.onLocationPermissionNeverAsk();
                    } else {
                        target.onLocationPermissionDenied();
                    }
                }
                break;
            case REQUEST_ONPHONESTATEPERMISSIONGRANTED:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.onPhoneStatePermissionGranted();
                } else {
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_ONPHONESTATEPERMISSIONGRANTED)) {
                        target.onPhoneStatePermissionNeverAsk();
                    } else {
                        target.onPhoneStatePermissionDenied();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Given to the rationale UI: proceed re-issues the system request with the same code, so the
     * answer routes back through onRequestPermissionsResult, and cancel counts as a denial.
     */
    private static final class MainActivityOnLocationPermissionGrantedPermissionRequest implements PermissionRequest {
        private final WeakReference<MainActivity> weakTarget;

        private MainActivityOnLocationPermissionGrantedPermissionRequest(@NonNull MainActivity target) {
            // A weak reference, so a rationale dialog kept after the activity is gone does not
            // keep it alive; once cleared, proceed and cancel do nothing.
            this.weakTarget = new WeakReference<MainActivity>(target);
        }

        @Override
        public void proceed() {
            MainActivity target = weakTarget.get();
            if (target == null) return;
            ActivityCompat.requestPermissions(target, PERMISSION_ONLOCATIONPERMISSIONGRANTED, REQUEST_ONLOCATIONPERMISSIONGRANTED);
        }

        @Override
        public void cancel() {
            MainActivity target = weakTarget.get();
            if (target == null) return;
            target.onLocationPermissionDenied();
        }
    }

    /**
     * Like the request above, but it re-asks under the Q code; cancel still calls the shared
     * denied handler.
     */
    private static final class MainActivityOnLocationPermissionGrantedQPermissionRequest implements PermissionRequest {
        private final WeakReference<MainActivity> weakTarget;

        private MainActivityOnLocationPermissionGrantedQPermissionRequest(@NonNull MainActivity target) {
            this.weakTarget = new WeakReference<MainActivity>(target);
        }

        @Override
        public void proceed() {
            MainActivity target = weakTarget.get();
            if (target == null) return;
            ActivityCompat.requestPermissions(target, PERMISSION_ONLOCATIONPERMISSIONGRANTEDQ, REQUEST_ONLOCATIONPERMISSIONGRANTEDQ);
        }

        @Override
        public void cancel() {
            MainActivity target = weakTarget.get();
            if (target == null) return;
            target.onLocationPermissionDenied();
        }
    }

    /**
     * proceed re-asks for READ_PHONE_STATE under code 2; cancel reports the phone-state denial.
     */
    private static final class MainActivityOnPhoneStatePermissionGrantedPermissionRequest implements PermissionRequest {
        private final WeakReference<MainActivity> weakTarget;

        private MainActivityOnPhoneStatePermissionGrantedPermissionRequest(@NonNull MainActivity target) {
            this.weakTarget = new WeakReference<MainActivity>(target);
        }

        @Override
        public void proceed() {
            MainActivity target = weakTarget.get();
            if (target == null) return;
            ActivityCompat.requestPermissions(target, PERMISSION_ONPHONESTATEPERMISSIONGRANTED, REQUEST_ONPHONESTATEPERMISSIONGRANTED);
        }

        @Override
        public void cancel() {
            MainActivity target = weakTarget.get();
            if (target == null) return;
            target.onPhoneStatePermissionDenied();
        }
    }
}
