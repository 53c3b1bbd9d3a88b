package com.obrazo.services;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

/**
 * Keeps the app process in the foreground so background measurements are not killed (started by
 * MainActivity on Samsung devices below API 26). It shows a minimal ongoing notification on the
 * "FOREGROUND_SERVICE_CHANNEL" channel that App creates, and is restarted by the system if killed.
 */
public class ForegroundService extends Service {

    private static final String CHANNEL_ID = "FOREGROUND_SERVICE_CHANNEL";
    private static final int NOTIFICATION_ID = 1;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentTitle(getApplicationInfo().loadLabel(getPackageManager()))
                .setSmallIcon(android.R.drawable.stat_notify_sync)
                .setPriority(NotificationCompat.PRIORITY_MIN)
                .setOngoing(true)
                .build();
        // Must happen within 5 s of startForegroundService.
        startForeground(NOTIFICATION_ID, notification);
        return START_STICKY;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
