package com.obrazo.sdk.utils;

import android.os.PowerManager;

import com.obrazo.BuildConfig;
import com.obrazo.sdk.networking.beans.request.BaseMetric;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Helpers shared by the measurement workers.
 */
public class Utils {

    /**
     * Lower-case hex MD5 of the UTF-8 bytes, 32 characters.
     */
    public static String md5(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] hash = digest.digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder(hash.length * 2);
            for (byte b : hash) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Sets the state code of a measurement taken with a network: 100 connection test; 41 ringing,
     * 42 on a call, 43 after a call; 200 app closed (only when it is not open); otherwise 1 screen
     * on, 2 screen off (also when the screen state cannot be read).
     */
    public static void setStateDuringMeasurement(BaseMetric metric,
                                                 boolean isAppOpen,
                                                 boolean isClosed,
                                                 PowerManager powerManager,
                                                 boolean isConnectionTest,
                                                 boolean isAfterCall,
                                                 boolean isOnCall,
                                                 boolean isRinging,
                                                 boolean isForegroundObserver) {
        int state;
        if (isConnectionTest) {
            state = 100;
        } else if (isRinging) {
            state = 41;
        } else if (isOnCall) {
            state = 42;
        } else if (isAfterCall) {
            state = 43;
        } else if (isClosed && !isAppOpen && !isForegroundObserver) {
            state = 200;
        } else if (powerManager != null && powerManager.isInteractive()) {
            state = 1;
        } else {
            state = 2;
        }
        metric.stateDuringMeasurement(state);
    }

    /**
     * True in the game ping build (flavor "ping").
     */
    public static boolean isGamePingApp() {
        return "ping".equals(BuildConfig.FLAVOR);
    }
}
