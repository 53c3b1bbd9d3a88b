package com.obrazo.sdk.workers;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.Nullable;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.obrazo.sdk.database.DatabaseClient;
import com.obrazo.sdk.networking.ApiClient;
import com.obrazo.sdk.networking.TokenAuthenticator;
import com.obrazo.sdk.networking.UrlProvider;
import com.obrazo.sdk.networking.beans.request.AuthRequestModel;
import com.obrazo.sdk.networking.beans.response.Settings;
import com.obrazo.sdk.utils.Constants;
import com.obrazo.sdk.utils.PreferencesManager;
import com.obrazo.sdk.utils.SettingsManager;
import com.obrazo.sdk.utils.Storage;
import com.obrazo.sdk.utils.ThreadPoolProvider;
import com.obrazo.sdk.utils.TrackingHelper;

import java.util.UUID;
import java.util.concurrent.TimeUnit;

import okhttp3.ResponseBody;
import retrofit2.Response;

/**
 * Entry point of the measurement SDK. init keeps the application context and opens the
 * database; the start methods authorize the client (POST {settingsUrl}token, the body is the
 * token), refresh the settings and schedule the periodic workers; stopTracking cancels them.
 */
public class TrackingManager {

    /**
     * Unique WorkManager names of the periodic work.
     */
    public static final String META_WORK = "MetaWorker";
    public static final String COLLECT_CONNECTION_WORK = "CollectConnectionMetricsWorker";
    public static final String SEND_CONNECTION_WORK = "SendConnectionMetricsWorker";

    public static volatile Context context;

    /**
     * Raised by stopTracking, so a start still authorizing when tracking is stopped does not
     * schedule the work afterwards.
     */
    private static volatile int stopCount;

    /**
     * Result of a start or an authorization, run on the main thread.
     */
    public interface Callback {
        void onResult(boolean success);
    }

    /**
     * Keeps the context, opens the database before anything reads it and stores the client's
     * identity (a generated mobileClientId, kept across launches, and origin as the client key).
     */
    public static void init(Application application, String origin) {
        context = application;
        DatabaseClient.getInstance(application);

        PreferencesManager preferencesManager = PreferencesManager.getInstance();
        String mobileClientId = preferencesManager.getMobileClientId(application);
        if (mobileClientId == null || mobileClientId.isEmpty()) {
            mobileClientId = UUID.randomUUID().toString();
        }
        preferencesManager.setInitialData(mobileClientId, origin, application);
    }

    public static Context context() {
        return context;
    }

    public static void startTracking(Context context) {
        startTracking(context, null);
    }

    /**
     * Authorizes, refreshes the settings and schedules tracking for an open app; the callback gets
     * whether authorization succeeded. Tracking is scheduled in either case (measurements work
     * offline; uploads re-authorize).
     */
    public static void startTracking(Context context, @Nullable Callback callback) {
        start(context, true, false, callback);
    }

    /**
     * As startTracking, for the app going to the background.
     */
    public static void startTrackingInBackground(Context context) {
        start(context, false, true, null);
    }

    /**
     * Authorizes and refreshes the settings without scheduling any measurement.
     */
    public static void authorizeWithoutTracking(Context context, @Nullable Callback callback) {
        ensureContext(context);
        ThreadPoolProvider.getInstance().addCallable(() -> {
            boolean authorized = authorizeAndLoadSettings();
            deliver(callback, authorized);
            return null;
        });
    }

    /**
     * Cancels the scheduled work; running workers are stopped by WorkManager (MetaWorker.onStopped).
     */
    public static void stopTracking(Context context) {
        ensureContext(context);
        stopCount++;
        PreferencesManager.getInstance().putIsMeasurementsStopped(true);
        try {
            WorkManager workManager = WorkManager.getInstance(context.getApplicationContext());
            workManager.cancelUniqueWork(META_WORK);
            workManager.cancelUniqueWork(COLLECT_CONNECTION_WORK);
            workManager.cancelUniqueWork(SEND_CONNECTION_WORK);
        } catch (OutOfMemoryError | Exception ignored) {
        }
    }

    private static void start(Context context, boolean isAppOpen, boolean isClosed, @Nullable Callback callback) {
        ensureContext(context);
        Context appContext = context.getApplicationContext();
        int stopCountAtStart = stopCount;
        ThreadPoolProvider.getInstance().addCallable(() -> {
            boolean authorized = authorizeAndLoadSettings();
            // Answered first: with WorkManager on synchronous executors (tests) enqueueing runs
            // the workers on this thread.
            deliver(callback, authorized);
            if (stopCount == stopCountAtStart) {
                PreferencesManager.getInstance().putIsMeasurementsStopped(false);
                schedule(appContext, isAppOpen, isClosed);
            }
            return null;
        });
    }

    /**
     * MetaWorker every 15 minutes (the WorkManager minimum; its input is replaced on every start,
     * which also runs it at once), and the passive connection sampling and its upload, which keep
     * their schedule.
     */
    private static void schedule(Context context, boolean isAppOpen, boolean isClosed) {
        try {
            WorkManager workManager = WorkManager.getInstance(context);
            Data input = new Data.Builder()
                    .putBoolean("isAppOpen", isAppOpen)
                    .putBoolean("isClosed", isClosed)
                    .build();
            PeriodicWorkRequest metaWork = new PeriodicWorkRequest.Builder(
                    MetaWorker.class, PeriodicWorkRequest.MIN_PERIODIC_INTERVAL_MILLIS, TimeUnit.MILLISECONDS)
                    .setInputData(input)
                    .addTag(META_WORK)
                    .build();
            workManager.enqueueUniquePeriodicWork(META_WORK, ExistingPeriodicWorkPolicy.REPLACE, metaWork);

            PeriodicWorkRequest collectConnectionWork = new PeriodicWorkRequest.Builder(
                    CollectConnectionMetricsWorker.class, PeriodicWorkRequest.MIN_PERIODIC_INTERVAL_MILLIS, TimeUnit.MILLISECONDS)
                    .addTag(COLLECT_CONNECTION_WORK)
                    .build();
            workManager.enqueueUniquePeriodicWork(COLLECT_CONNECTION_WORK, ExistingPeriodicWorkPolicy.KEEP, collectConnectionWork);

            PeriodicWorkRequest sendConnectionWork = new PeriodicWorkRequest.Builder(
                    SendConnectionMetricsWorker.class, PeriodicWorkRequest.MIN_PERIODIC_INTERVAL_MILLIS, TimeUnit.MILLISECONDS)
                    .setConstraints(new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
                    .addTag(SEND_CONNECTION_WORK)
                    .build();
            workManager.enqueueUniquePeriodicWork(SEND_CONNECTION_WORK, ExistingPeriodicWorkPolicy.KEEP, sendConnectionWork);
        } catch (OutOfMemoryError | Exception ignored) {
        }
    }

    /**
     * Runs on a pool thread. True when a token was received.
     */
    private static boolean authorizeAndLoadSettings() {
        boolean authorized = authorize();
        loadSettings();
        return authorized;
    }

    /**
     * POST {settingsUrl}token with the same request TokenAuthenticator sends; a successful
     * non-empty body is the token and is kept through PreferencesManager.putToken.
     */
    private static boolean authorize() {
        try {
            PreferencesManager preferencesManager = PreferencesManager.getInstance();

            final String deviceModel = Build.MODEL;
            final String deviceBrand = Build.MANUFACTURER;
            final String deviceVersion = Build.VERSION.RELEASE;
            TokenAuthenticator.initDeviceInfo(deviceModel, deviceBrand, deviceVersion);

            AuthRequestModel authRequest = new AuthRequestModel();
            authRequest.mobileClientId(preferencesManager.getMobileClientId(context));
            authRequest.clientKey(preferencesManager.getClientKey());
            authRequest.os(Constants.OS);
            authRequest.deviceBrand(deviceBrand);
            authRequest.deviceModel(deviceModel);
            authRequest.deviceVersion(deviceVersion);
            authRequest.networkMcc(TrackingHelper.getInstance().getNetworkMcc(context));
            authRequest.appId(context.getApplicationContext().getPackageName());
            authRequest.tac(TrackingHelper.getInstance().getTac(context));

            Response<ResponseBody> response = ApiClient.apiService().authorize(
                    authRequest,
                    UrlProvider.getSettingUrl(SettingsManager.getInstance().getSettings())
            ).execute();
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) {
                return false;
            }
            String token = body.string();
            if (token.isEmpty()) {
                return false;
            }
            preferencesManager.putToken(token);
            return true;
        } catch (OutOfMemoryError | Exception e) {
            return false;
        }
    }

    /**
     * GET {settingsUrl}mobile/getMobileClientSettings; a received body replaces the stored
     * settings. Without an answer the stored settings stay.
     */
    private static boolean loadSettings() {
        try {
            Response<Settings> response = ApiClient.apiService().loadSettings(
                    UrlProvider.getSettingUrl(SettingsManager.getInstance().getSettings())
            ).execute();
            Settings settings = response.body();
            if (!response.isSuccessful() || settings == null) {
                return false;
            }
            SettingsManager.getInstance().putSettings(settings);
            Storage.getInstance().setSettingsRefreshTime(System.currentTimeMillis());
            return true;
        } catch (OutOfMemoryError | Exception e) {
            return false;
        }
    }

    private static void ensureContext(Context context) {
        if (TrackingManager.context == null && context != null) {
            TrackingManager.context = context.getApplicationContext();
            DatabaseClient.getInstance(TrackingManager.context);
        }
    }

    private static void deliver(@Nullable Callback callback, boolean success) {
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(() -> callback.onResult(success));
        }
    }
}
