/*
 * Sets up the process-wide state the app needs and starts or restarts background tracking as the
 * whole app moves between foreground and background. At attach time it wraps the base context with
 * the locale helper, and onCreate then wires everything else in order: the lifecycle observer, the
 * notification channel, the dependency component, TrackingManager, analytics and two startup
 * fetches. Process ON_STOP starts background tracking once the consent flags allow it. Process
 * ON_START counts foreground entries and, once loaded settings arrive, restarts tracking after the
 * count exceeds the settings' limit. The component and analytics fields stay null until onCreate
 * has run.
 */
package com.obrazo;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.multidex.MultiDexApplication;

import com.obrazo.components.ApiComponent;
import com.obrazo.components.DaggerApiComponent;
import com.obrazo.modules.ApiModule;
import com.obrazo.sdk.networking.beans.response.Settings;
import com.obrazo.sdk.utils.FirstLaunch;
import com.obrazo.sdk.workers.TrackingManager;
import com.obrazo.utils.Analytics;
import com.obrazo.utils.GetSettings;
import com.obrazo.utils.LocaleHelper;
import com.facebook.applinks.AppLinkData;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

public class App extends MultiDexApplication implements LifecycleObserver {

    public Analytics analytics;
    public ApiComponent apiComponent;
    /**
     * Counts ON_START events since the last tracking restart; only incremented while measurements
     * are allowed, and reset to 0 when a restart fires.
     */
    public int foregroundCount = 0;
    /**
     * Static and assigned in attachBaseContext, which runs before onCreate, so
     * onConfigurationChanged can rely on it being non-null.
     */
    public static LocaleHelper localeHelper;


    /**
     * Registered on ProcessLifecycleOwner, so this fires when the app as a whole leaves the
     * foreground, not for each activity that stops.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    private void onAppBackgrounded() {
        FirstLaunch firstLaunch = FirstLaunch.getInstance();
        // Background tracking needs all three flags; the onboarding one is set by the main screen's
        // or by the ping screens' onboarding. If any one is false, nothing starts.
        boolean allowed = firstLaunch.isTermsAndConditionsAccepted() &&
                (firstLaunch.isOnboardingCompleted() || firstLaunch.isPingOnboardingCompleted()) &&
                firstLaunch.isMeasurementsAllowed();

        if (allowed) {
            TrackingManager.startTrackingInBackground(getApplicationContext());
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    private void onAppForegrounded() {
        boolean allowed = FirstLaunch.getInstance().isMeasurementsAllowed();

        if (!allowed) {
            return;
        }

        // Counted before settings load, so several quick foreground entries can all be counted
        // before any callback compares them.
        foregroundCount++;

        // The limit check runs in the callback, reading the counter at that moment; e.g. with
        // onScreenMeasurement 3, the fourth counted entry gives 4 > 3, which restarts tracking and
        // sets the counter back to 0.
        new GetSettings(settings -> restartTrackingIfLimitReached(settings));
    }

    // Restarts tracking once the app came to the foreground more often than the settings allow
    private void restartTrackingIfLimitReached(Settings settings) {
        if (settings == null) {
            return;
        }
        Integer onScreenMeasurementObject = settings.onScreenMeasurement();
        // A missing limit means tracking is never restarted here, while the counter keeps growing.
        if (onScreenMeasurementObject != null) {
            int onScreenMeasurement = onScreenMeasurementObject;
            if (foregroundCount > onScreenMeasurement) {
                foregroundCount = 0;
                TrackingManager.startTracking(getApplicationContext());
            }
        }
    }

    @Override
    public void attachBaseContext(Context base) {
        localeHelper = new LocaleHelper(base);
        // The context returned by setLocale, not the original, is what super receives, so
        // resources resolve in the helper's locale.
        base = localeHelper.setLocale(base);
        super.attachBaseContext(base);
    }

    public final void fetchInstanceId() {
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(Task<InstanceIdResult> task) {
                        task.isSuccessful();
                    }
                });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        localeHelper.setLocale(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Without this registration the ON_START/ON_STOP handlers above are never called.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);

        // Notification channels exist only from API 26; creating one again with the same id does
        // not duplicate it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel serviceChannel = new NotificationChannel(
                    "FOREGROUND_SERVICE_CHANNEL",
                    "Foreground Service Channel",
                    NotificationManager.IMPORTANCE_MIN
            );
            NotificationManager manager = getSystemService(NotificationManager.class);
            if (manager != null) {
                manager.createNotificationChannel(serviceChannel);
            }
        }

        // A JVM system property "obrazo.apiUrl" overrides the base URL when set; otherwise
        // BuildConfig.BASE_URL is used.
        apiComponent = DaggerApiComponent.builder()
                .apiModule(new ApiModule(System.getProperty("obrazo.apiUrl", BuildConfig.BASE_URL), getApplicationContext()))
                .build();

        TrackingManager.init(this, BuildConfig.PING_SDK_ORIGIN);

        analytics = new Analytics(getApplicationContext());

        fetchInstanceId();

        AppLinkData.fetchDeferredAppLinkData(this, new AppLinkData.CompletionHandler() {
            @Override
            public void onDeferredAppLinkDataFetched(AppLinkData appLinkData) {

            }
        });
    }

    public Analytics getAnalytics() {
        return analytics;
    }

    /**
     * Returns null if called before onCreate has built the component.
     */
    public ApiComponent getApiComponent() {
        return apiComponent;
    }
}
