/*
 * Both cell reads go through TrackingHelper's data-subscription TelephonyManager and a permission
 * check whose required permission depends on the API level. getCellInfo answers at once and turns
 * any failure into an empty list. requestCellInfoUpdate answers through the listener on a
 * ThreadPoolProvider thread, with fresh cells on API 29+ and otherwise the getCellInfo list. The
 * single instance is made lazily under a class lock.
 */
package com.obrazo.sdk.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.CellInfo;
import android.telephony.TelephonyManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the cells the data modem sees. Cell info needs the location permission; without it every
 * answer is an empty list.
 */
public class TelephonyHelper {

    public static volatile TelephonyHelper instance;

    /**
     * Receives the cells of one update.
     */
    public interface CellInfoListener {
        void onCellInfo(List<CellInfo> cellInfo);
    }

    public static TelephonyHelper getInstance() {
        // Checked again inside the lock so two first callers cannot both create an instance;
        // volatile makes the finished object visible to other threads.
        if (instance == null) {
            synchronized (TelephonyHelper.class) {
                if (instance == null) {
                    instance = new TelephonyHelper();
                }
            }
        }
        return instance;
    }

    /**
     * The last cell list the system has, never null.
     */
    @NonNull
    public List<CellInfo> getCellInfo(Context context) {
        try {
            TelephonyManager telephonyManager = TrackingHelper.getInstance().getDataTelephonyManager(context);
            // Without the permission getAllCellInfo would throw a SecurityException; checking
            // first returns the empty list directly.
            if (telephonyManager == null || !hasLocationPermission(context)) {
                return new ArrayList<>();
            }
            List<CellInfo> cellInfo = telephonyManager.getAllCellInfo();
            return cellInfo != null ? cellInfo : new ArrayList<>();
        } catch (OutOfMemoryError | Exception e) {
            return new ArrayList<>();
        }
    }

    /**
     * Asks the modem for fresh cells (API 29+) and hands them to the listener on a pool thread. On
     * older systems, without permission or on error, the listener gets the last known list.
     */
    public void requestCellInfoUpdate(Context context, @Nullable CellInfoListener listener) {
        try {
            TelephonyManager telephonyManager = TrackingHelper.getInstance().getDataTelephonyManager(context);
            // TelephonyManager.requestCellInfoUpdate exists only from API 29 (Q).
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && telephonyManager != null
                    && hasLocationPermission(context)) {
                telephonyManager.requestCellInfoUpdate(ThreadPoolProvider.getInstance().executor,
                        new TelephonyManager.CellInfoCallback() {
                            @Override
                            public void onCellInfo(@NonNull List<CellInfo> cellInfo) {
                                if (listener != null) {
                                    listener.onCellInfo(cellInfo);
                                }
                            }

                            @Override
                            public void onError(int errorCode, @Nullable Throwable detail) {
                                // On a modem error the listener still gets one answer, the last
                                // known list.
                                if (listener != null) {
                                    listener.onCellInfo(getCellInfo(context));
                                }
                            }
                        });
                // Skips the fallback below so the listener is not answered twice.
                return;
            }
        } catch (OutOfMemoryError | Exception ignored) {
        }
        if (listener != null) {
            // Read on the caller's thread, then handed over on the pool, so the listener runs on a
            // pool thread as on the API 29 path.
            List<CellInfo> cellInfo = getCellInfo(context);
            ThreadPoolProvider.getInstance().addCallable(() -> {
                listener.onCellInfo(cellInfo);
                return null;
            });
        }
    }

    private static boolean hasLocationPermission(Context context) {
        // From API 29 cell info needs fine location; before that, coarse location is enough.
        String permission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                ? Manifest.permission.ACCESS_FINE_LOCATION
                : Manifest.permission.ACCESS_COARSE_LOCATION;
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
