/*
 * Reads connection type, location, operator codes and device identity, and measures TCP latency.
 * Most methods turn any failure into a neutral answer (UNKNOWN, false, null or latency 0).
 * getAccessTechnology maps the active ConnectivityManager network to a ConnectionType, asking the
 * data subscription's TelephonyManager when the network gives no radio subtype, and records each
 * change in the two shared volatile fields. Location runs through one cached fix: updateLocation
 * asks the fused provider, falls back to the system LocationManager, and both paths store the fix
 * through setLocation. getLocation then returns that fix before looking at any provider.
 */
package com.obrazo.sdk.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.obrazo.sdk.database.ConnectionType;
import com.obrazo.sdk.workers.TrackingManager;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Collections;

/**
 * Network, telephony and location readings for the measurements.
 */
public class TrackingHelper {

    /**
     * Created on the first getInstance call under a class lock; volatile lets other threads see
     * the finished object.
     */
    public static volatile TrackingHelper instance;

    /**
     * Hidden TelephonyManager.NETWORK_TYPE_LTE_CA (LTE with carrier aggregation).
     */
    private static final int NETWORK_TYPE_LTE_CA = 19;
    private static final int LATENCY_TIMEOUT_MS = 3000;

    /**
     * Access technology seen by the last getAccessTechnology call, and when it last changed
     * (epoch ms). CollectConnectionMetricsWorker resets both before a sampling window.
     */
    public volatile ConnectionType activeAccessTechnology = ConnectionType.UNKNOWN;
    public volatile long activeAccessTechnologyLastChangeTime;

    /**
     * Last fix handed in by setLocation or updateLocation.
     */
    private volatile Location location;

    public static TrackingHelper getInstance() {
        if (instance == null) {
            synchronized (TrackingHelper.class) {
                if (instance == null) {
                    instance = new TrackingHelper();
                }
            }
        }
        return instance;
    }

    /**
     * The technology of the active data connection; UNKNOWN when there is none.
     */
    @NonNull
    public ConnectionType getAccessTechnology(Context context) {
        // Stays UNKNOWN when there is no active network, when it is not connected, when it is of
        // another type such as Bluetooth, or when a read throws.
        ConnectionType type = ConnectionType.UNKNOWN;
        try {
            NetworkInfo info = activeNetworkInfo(context);
            if (info != null && info.isConnected()) {
                // Ethernet is reported as WIFI, so a wired link also counts as a non-cellular
                // connection.
                if (info.getType() == ConnectivityManager.TYPE_WIFI
                        || info.getType() == ConnectivityManager.TYPE_ETHERNET) {
                    type = ConnectionType.WIFI;
                } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                    int networkType = info.getSubtype();
                    // A mobile network's subtype can be unknown; the TelephonyManager's own data
                    // network type is tried then, and that also falls back to UNKNOWN without
                    // READ_PHONE_STATE.
                    if (networkType == TelephonyManager.NETWORK_TYPE_UNKNOWN) {
                        networkType = dataNetworkType(context);
                    }
                    type = fromNetworkType(networkType);
                }
            }
        } catch (OutOfMemoryError | Exception ignored) {
        }

        // Only a change restamps the time: calls returning WIFI, WIFI, FOUR_G stamp at the first
        // and third. A failed read gives UNKNOWN and also counts as a change.
        if (type != activeAccessTechnology) {
            activeAccessTechnology = type;
            activeAccessTechnologyLastChangeTime = System.currentTimeMillis();
        }
        return type;
    }

    @SuppressLint("MissingPermission")
    private int dataNetworkType(Context context) {
        try {
            TelephonyManager telephonyManager = getDataTelephonyManager(context);
            if (telephonyManager == null) {
                return TelephonyManager.NETWORK_TYPE_UNKNOWN;
            }
            // getDataNetworkType exists from API 24 (N); older systems use getNetworkType.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                return telephonyManager.getDataNetworkType();
            }
            return telephonyManager.getNetworkType();
        } catch (SecurityException e) {
            // READ_PHONE_STATE not granted.
            return TelephonyManager.NETWORK_TYPE_UNKNOWN;
        }
    }

    /**
     * Groups radio codes into generations. IWLAN counts as FOUR_G and code 19 as FOUR_G_CA; any
     * code not listed, including NETWORK_TYPE_UNKNOWN, gives UNKNOWN.
     */
    private static ConnectionType fromNetworkType(int networkType) {
        switch (networkType) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return ConnectionType.TWO_G;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return ConnectionType.THREE_G;
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_IWLAN:
                return ConnectionType.FOUR_G;
            case NETWORK_TYPE_LTE_CA:
                return ConnectionType.FOUR_G_CA;
            case TelephonyManager.NETWORK_TYPE_NR:
                return ConnectionType.FIVE_G;
            default:
                return ConnectionType.UNKNOWN;
        }
    }

    /**
     * Whether the active network is connected, read through the SDK context.
     */
    public boolean isNetworkAvailable() {
        try {
            // Uses the SDK's stored context; if that is null, getSystemService throws and the
            // answer is false.
            NetworkInfo info = activeNetworkInfo(TrackingManager.context());
            return info != null && info.isConnected();
        } catch (OutOfMemoryError | Exception e) {
            return false;
        }
    }

    @SuppressLint("MissingPermission")
    private static NetworkInfo activeNetworkInfo(Context context) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no default network.
        return connectivityManager != null ? connectivityManager.getActiveNetworkInfo() : null;
    }

    /**
     * The last fix: the one kept by setLocation/updateLocation, else the newest last-known fix of
     * the system location providers; null when there is none or no location permission.
     */
    @Nullable
    @SuppressLint("MissingPermission")
    public Location getLocation() {
        // A kept fix wins however old it is; only setLocation(null) sends getLocation back to the
        // providers.
        if (location != null) {
            return location;
        }
        try {
            Context context = TrackingManager.context();
            if (context == null || !hasLocationPermission(context)) {
                return null;
            }
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if (locationManager == null) {
                return null;
            }
            Location best = null;
            // getProviders(true) lists only enabled providers, and the fix with the largest
            // getTime wins. For example, gps at 1000 and network at 2000 picks network.
            for (String provider : locationManager.getProviders(true)) {
                Location candidate = locationManager.getLastKnownLocation(provider);
                if (candidate != null && (best == null || candidate.getTime() > best.getTime())) {
                    best = candidate;
                }
            }
            return best;
        } catch (OutOfMemoryError | Exception e) {
            return null;
        }
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    /**
     * Requests one fresh fix from the fused provider (results on the main looper, so any thread
     * may call this). The fix is kept for getLocation and passed to the callback. When the fused
     * provider is not available, the system LocationManager is asked instead. Without location
     * permission nothing is requested.
     */
    @SuppressLint("MissingPermission")
    public void updateLocation(Context context, LocationCallback callback) {
        // In this case nothing is requested and the callback is never called.
        if (context == null || !hasLocationPermission(context)) {
            return;
        }
        // Both request paths keep the application context, not the possibly short-lived one passed
        // in.
        Context appContext = context.getApplicationContext();
        try {
            FusedLocationProviderClient client = LocationServices.getFusedLocationProviderClient(appContext);
            // One update at balanced accuracy; setNumUpdates(1) ends the request after the first
            // fix, so the intervals matter only until that fix.
            LocationRequest request = LocationRequest.create()
                    .setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY)
                    .setInterval(1000)
                    .setFastestInterval(500)
                    .setNumUpdates(1);
            // Results arrive on the main looper, so the caller needs no looper of its own. If the
            // returned task fails, the system LocationManager is asked instead.
            client.requestLocationUpdates(request, new LocationCallback() {
                @Override
                public void onLocationResult(LocationResult locationResult) {
                    // Removed first so no further results reach this callback.
                    client.removeLocationUpdates(this);
                    // Only a non-null fix replaces the kept one, but the callback gets the result
                    // either way.
                    if (locationResult != null && locationResult.getLastLocation() != null) {
                        setLocation(locationResult.getLastLocation());
                    }
                    if (callback != null) {
                        callback.onLocationResult(locationResult);
                    }
                }
            }, Looper.getMainLooper()).addOnFailureListener(e -> updateLocationWithSystem(appContext, callback));
        } catch (OutOfMemoryError | Exception e) {
            // A throw while building or sending the request takes the same fallback.
            updateLocationWithSystem(appContext, callback);
        }
    }

    @SuppressLint("MissingPermission")
    private void updateLocationWithSystem(Context context, LocationCallback callback) {
        try {
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if (locationManager == null) {
                return;
            }
            String provider = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
                    ? LocationManager.NETWORK_PROVIDER
                    : LocationManager.GPS_PROVIDER;
            // The fix is stored and wrapped in a one-element LocationResult, so the caller gets
            // the same callback type as on the fused path.
            locationManager.requestSingleUpdate(provider, new LocationListener() {
                @Override
                public void onLocationChanged(Location fix) {
                    setLocation(fix);
                    if (callback != null) {
                        callback.onLocationResult(LocationResult.create(Collections.singletonList(fix)));
                    }
                }

                // These callbacks are not used; they are present because older platform versions
                // declare them abstract.
                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String provider) {
                }

                @Override
                public void onProviderDisabled(String provider) {
                }
            }, Looper.getMainLooper());
        } catch (OutOfMemoryError | Exception ignored) {
        }
    }

    private static boolean hasLocationPermission(Context context) {
        // Either fine or coarse location is enough here, unlike TelephonyHelper, which needs fine
        // location from API 29.
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * MCC of the SIM's home operator, or null without a ready SIM.
     */
    @Nullable
    public String getSimMcc(Context context) {
        try {
            TelephonyManager telephonyManager = getDefaultTelephonyManager(context);
            return telephonyManager != null ? mcc(telephonyManager.getSimOperator()) : null;
        } catch (OutOfMemoryError | Exception e) {
            return null;
        }
    }

    /**
     * MCC of the network the data connection is registered on, or null when not registered.
     */
    @Nullable
    public String getNetworkMcc(Context context) {
        try {
            TelephonyManager telephonyManager = getDataTelephonyManager(context);
            return telephonyManager != null ? mcc(telephonyManager.getNetworkOperator()) : null;
        } catch (OutOfMemoryError | Exception e) {
            return null;
        }
    }

    /**
     * A null operator string or one with fewer than 3 characters gives null; e.g. "12345" gives
     * "123".
     */
    private static String mcc(String operator) {
        return operator != null && operator.length() >= 3 ? operator.substring(0, 3) : null;
    }

    /**
     * Type Allocation Code: the first 8 digits of the device IMEI, which name the device model.
     * Null when the IMEI cannot be read (no phone, or no permission to read it).
     */
    @Nullable
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public String getTac(Context context) {
        try {
            TelephonyManager telephonyManager = getDefaultTelephonyManager(context);
            if (telephonyManager == null) {
                return null;
            }
            // getImei exists from API 26 (O); older systems use getDeviceId. Without the needed
            // phone permission either call throws a SecurityException, which the catch turns into
            // null.
            String imei = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    ? telephonyManager.getImei()
                    : telephonyManager.getDeviceId();
            // A 15-digit IMEI gives its first 8 digits; a null IMEI or one with fewer than 8
            // characters gives null.
            return imei != null && imei.length() >= 8 ? imei.substring(0, 8) : null;
        } catch (OutOfMemoryError | Exception e) {
            return null;
        }
    }

    /**
     * Round trip to the URL's host, measured as the time of one TCP connect to its port (default
     * 443 for https, 80 otherwise), type "TCP". Latency 0 when the host cannot be reached within
     * 3 s. Blocks, so call it off the main thread.
     */
    @NonNull
    public LatencyItem getLatency(String url) {
        LatencyItem item = new LatencyItem();
        // Set before any step, so every returned item has type TCP, and latency stays 0 unless the
        // connect succeeds.
        item.setLatencyType("TCP");
        try {
            Uri uri = Uri.parse(url);
            String host = uri.getHost();
            // Uri.parse finds no host in a bare host name without a scheme, so such input returns
            // latency 0.
            if (host == null) {
                return item;
            }
            int port = uri.getPort() != -1 ? uri.getPort() : ("https".equalsIgnoreCase(uri.getScheme()) ? 443 : 80);
            // The InetSocketAddress constructor resolves the host by DNS here, before the clock
            // starts, so lookup time is not part of the latency.
            InetSocketAddress address = new InetSocketAddress(host, port);
            // A name that does not resolve returns latency 0 without a connect.
            if (address.isUnresolved()) {
                return item;
            }
            try (Socket socket = new Socket()) {
                long start = System.nanoTime();
                socket.connect(address, LATENCY_TIMEOUT_MS);
                // Whole ms, truncated: 12.9 ms gives 12, and a connect under 1 ms gives 0, the
                // same as no result.
                item.setLatency((int) ((System.nanoTime() - start) / 1_000_000L));
            }
        } catch (OutOfMemoryError | Exception ignored) {
        }
        return item;
    }

    /**
     * TelephonyManager bound to the default data subscription, or the default one when the
     * system names none.
     */
    @Nullable
    public TelephonyManager getDataTelephonyManager(Context context) {
        // Null only when the telephony system service itself cannot be obtained.
        TelephonyManager telephonyManager = getDefaultTelephonyManager(context);
        if (telephonyManager == null) {
            return null;
        }
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // getDefaultDataSubscriptionId and createForSubscriptionId exist from API 24.
                // Before that, or when no default data subscription is set, the unbound manager is
                // used.
                int subscriptionId = SubscriptionManager.getDefaultDataSubscriptionId();
                if (subscriptionId != SubscriptionManager.INVALID_SUBSCRIPTION_ID) {
                    return telephonyManager.createForSubscriptionId(subscriptionId);
                }
            }
        } catch (OutOfMemoryError | Exception ignored) {
        }
        return telephonyManager;
    }

    @Nullable
    public TelephonyManager getDefaultTelephonyManager(Context context) {
        try {
            // A null context makes this throw, which also gives null.
            return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        } catch (OutOfMemoryError | Exception e) {
            return null;
        }
    }
}
