/*
 * Runs a connection test screen. The start button leads through a network and audio check, a
 * one-shot location fix with a fallback, and a settings load, and then two timed phases. First,
 * page-load workers fetch each configured URL on a small thread pool while a countdown fills the
 * web bar. Then a video worker runs while a second countdown fills the video bar. Each phase ends
 * in a score banded into excellent, good, fair or poor. The countdown fields pageTimer and
 * videoTimer act as flags shared by main-thread timers and pool threads to decide which side
 * finishes a phase, and resetUi returns the screen to idle after errors, on pause and when the
 * video score is shown.
 */
package com.obrazo.ui.activities;

import android.Manifest;
import android.animation.Animator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.obrazo.App;
import com.obrazo.R;
import com.obrazo.events.OnLocalizationChangedEvent;
import com.obrazo.networking.ApiService;
import com.obrazo.sdk.database.PageLoadScore;
import com.obrazo.sdk.database.VideoLoadScore;
import com.obrazo.sdk.networking.ApiClient;
import com.obrazo.sdk.networking.UrlProvider;
import com.obrazo.sdk.networking.beans.response.ConnectionTestSettings;
import com.obrazo.sdk.networking.beans.response.Settings;
import com.obrazo.sdk.utils.FirstLaunch;
import com.obrazo.sdk.utils.SettingsManager;
import com.obrazo.sdk.utils.TrackingHelper;
import com.obrazo.sdk.workers.CollectPageLoadMetricsWorker;
import com.obrazo.sdk.workers.CollectVideoMetricsWorker;
import com.obrazo.sdk.workers.SendPageLoadMetricsWorker;
import com.obrazo.sdk.workers.SendVideoMetricsWorker;
import com.obrazo.sdk.workers.TrackingManager;
import com.obrazo.ui.widgets.ArcProgressBar;
import com.obrazo.ui.widgets.TextAlignedRoundCornerProgressBar;
import com.obrazo.utils.GetSettings;
import com.obrazo.utils.InternetCheck;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.Task;
import com.google.android.material.navigation.NavigationView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Screen state lives in public fields shared by main-thread callbacks and worker threads. A run
 * goes startConnectionTest, updateLocation, loadSettings, onInternetCheckResult, onSettingsReady,
 * the page phase, the video phase and finally updateVideoStreamingScore.
 */
public class ConnectionTestActivity extends AppCompatActivity {

    @Inject
    public ApiService apiService;

    @BindView(R.id.video_streaming_container)
    public View videoStreamingContainer;

    @BindView(R.id.video_streaming_mark)
    public TextView videoStreamingMark;

    @BindView(R.id.video_streaming_score)
    public ArcProgressBar videoStreamingScore;

    @BindView(R.id.web_browsing_container)
    public View webBrowsingContainer;

    @BindView(R.id.web_browsing_mark)
    public TextView webBrowsingMark;

    @BindView(R.id.web_browsing_score)
    public ArcProgressBar webBrowsingScore;

    @BindView(R.id.web_progress_view)
    public TextAlignedRoundCornerProgressBar webProgressView;

    @BindView(R.id.video_progress_view)
    public TextAlignedRoundCornerProgressBar videoProgressView;

    @BindView(R.id.web_progress_container)
    public View webProgressContainer;

    @BindView(R.id.video_progress_container)
    public View videoProgressContainer;

    @BindView(R.id.web_progress_text)
    public TextView webProgressTextView;

    @BindView(R.id.video_progress_text)
    public TextView videoProgressTextView;

    @BindView(R.id.start_button)
    public Button startButton;

    /**
     * Location timing shared by the high-accuracy request and the balanced-power retry: updates
     * every 2500 ms, no closer than 100 ms apart, batched for at most 2500 ms.
     */
    private static final long INTERVAL_LOCATION_MILLS = 2500;
    private static final long FASTEST_INTERVAL_LOCATION_MILLS = 100;
    private static final long LOCATION_ONESHOT_MAX_WAIT_MILLS = 2500;

    /**
     * Both clients are created in onCreate; settingsClient checks whether the device's location
     * settings allow a request before locationClient is asked for updates.
     */
    public FusedLocationProviderClient locationClient;
    public SettingsClient settingsClient;
    /**
     * Settings of the current run, set in the settings callbacks and again in onSettingsReady. The
     * workers and all three countdowns read their URLs and timeouts from it, so it must be set
     * before startPageLoadTests runs.
     */
    public ConnectionTestSettings testSettings;
    /**
     * Non-null only while a run waits for its location: startConnectionTest sets it, loadSettings
     * and stopLocationUpdates clear it, and onPause clears it to abandon the run. Every forwarder
     * checks it for null, so once the first result is handled, later results and the 5 s fallback
     * do nothing.
     */
    public LocationCallback locationCallback;
    /**
     * Non-null while the page-load countdown runs; its onFinish, runPageLoadWorkers,
     * onPageLoadTimeout and resetUi clear it. The pool-side methods start the score timer only
     * when they still find it set.
     */
    public CountDownTimer pageTimer;
    /**
     * Set by startVideoTimer and cleared in its onFinish or by resetUi; runVideoWorker reads it to
     * decide who shows the video result.
     */
    public CountDownTimer videoTimer;
    /**
     * The short countdown that finishes the web bar after the page phase; it clears itself in
     * onFinish.
     */
    public CountDownTimer pageScoreTimer;
    /**
     * These hold the millisUntilFinished of the last tick, i.e. the time still
     * left on the page or video countdown.
     */
    public long webRemainingMs;
    public long videoRemainingMs;

    /**
     * A fresh list per run, made in startConnectionTest. The pool thread appends one entry per
     * loaded URL, and updateWebBrowsingScore averages a copy on the main thread, skipping null
     * entries.
     */
    public List<PageLoadScore> pageLoadScores;
    /**
     * Reset to null at each start and set by runVideoWorker. While it is null, the video
     * countdown's onFinish shows nothing and updateVideoStreamingScore scores 0.
     */
    public VideoLoadScore videoLoadScore;

    /**
     * Runs only the 5 s location fallback; onDestroy calls shutdownNow on it, which drops a
     * fallback still pending.
     */
    public ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
    /**
     * The FutureTask wrapping runPageLoadWorkers. The timeout cancels it with interruption, and
     * the loop checks isCancelled before each URL.
     */
    public Future pageLoadFuture;
    public Future videoFuture;

    /**
     * Non-null only while the settings request is in flight. onPause cancels and nulls it, and
     * both Retrofit callbacks return early when they find it null, so a cancelled request leaves
     * the screen as onPause left it.
     */
    public Call<Settings> settingsCall;
    public List<CollectPageLoadMetricsWorker> pageWorkers = new ArrayList<>();
    /**
     * The running video worker, kept so onDestroy can stop it; runVideoWorker clears it after
     * stopping it itself.
     */
    public CollectVideoMetricsWorker videoWorker;

    /**
     * Called from a countdown's onFinish once that countdown ends; every timer here accepts null
     * and then only clears its own field.
     */
    public interface OnTestCompleteListener {
        void onComplete();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so a locale change event reaches the
        // screen for its whole life.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_connection_test);
        // Binding must follow setContentView, because the bound views come from that layout;
        // resetUi below already uses them.
        ButterKnife.bind(this);
        ((App) getApplication()).getApiComponent().inject(this);

        setupToolbar();
        initNavDrawer();

        // Both arcs show 10 before any test has run.
        webBrowsingScore.setCurrentValues(10, false);
        videoStreamingScore.setCurrentValues(10, false);

        locationClient = LocationServices.getFusedLocationProviderClient(this);
        settingsClient = LocationServices.getSettingsClient(this);

        // Starts idle: spinner hidden, button enabled, both progress bars hidden, cards at full
        // opacity.
        resetUi();
        startButton.setOnClickListener(this::onStartButtonClick);
    }

    /**
     * The base context is whatever App.localeHelper.setLocale returns for the given one, so this
     * screen's resources resolve through it; recreate in onMessageEvent runs this again.
     */
    @Override
    public void attachBaseContext(Context context) {
        super.attachBaseContext(App.localeHelper.setLocale(context));
    }

    /**
     * Uses the layout toolbar as action bar with a back-arrow home indicator and an empty title;
     * the null check covers a missing action bar.
     */
    public final void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back_black_24dp);
            actionBar.setTitle("");
        }
    }

    /**
     * The toggle keeps the toolbar's drawer icon in step with the drawer's open state. Item clicks
     * go to handleNavigationItemSelected, and this screen's own item starts checked.
     */
    public final void initNavDrawer() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        Toolbar toolbar = findViewById(R.id.toolbar);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(item -> handleNavigationItemSelected(drawer, navigationView, item));
        navigationView.setCheckedItem(R.id.nav_connection_test);
    }

    private boolean handleNavigationItemSelected(DrawerLayout drawer, NavigationView navigationView, MenuItem item) {
        // The drawer closes right away, posted so it runs after this listener returns, and the
        // target screen opens 300 ms later. Returning true marks the item as selected, so
        // closeDrawerAndCheckConnectionTest re-checks this screen's item.
        new Handler().postDelayed(() -> handleNavigationItem(item), 300);
        new Handler().postDelayed(() -> closeDrawerAndCheckConnectionTest(drawer, navigationView), 0);
        return true;
    }

    /**
     * Starts the chosen screen, except for the language item, which only shows a dialog. The fade
     * transition is applied after every branch, including language and unmatched ids.
     */
    private void handleNavigationItem(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.nav_my_network_quality:
                startActivity(new Intent(this, MyNetworkQualityActivity.class));
                break;
            case R.id.nav_main_page:
                startActivity(new Intent(this, MainActivity.class));
                break;
            case R.id.nav_contact:
                startActivity(new Intent(this, ContactActivity.class));
                break;
            case R.id.nav_about:
                startActivity(new Intent(this, AboutActivity.class));
                break;
            case R.id.nav_language:
                new MaterialDialog.Builder(this).title(R.string.language)
                        .items("English", "Indonesian").itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                        // Only the second entry maps to "id"; any other position gives "en".
                        String languageCode = which == 1 ? "id" : "en";
                        App.localeHelper.setNewLocale(getApplicationContext(), languageCode);
                    }
                }).show();
                break;
        }
        overridePendingTransition(R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Static because it needs no activity state; passing true animates the close.
     */
    public static void closeDrawerAndCheckConnectionTest(DrawerLayout drawer, NavigationView navigationView) {
        drawer.closeDrawer(GravityCompat.START, true);
        navigationView.setCheckedItem(R.id.nav_connection_test);
    }

    /**
     * Back first closes an open drawer, and leaves the screen with a fade only when the drawer is
     * already closed.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
    }

    /**
     * Uses the network quality screen's menu resource; its info item is handled in
     * onOptionsItemSelected.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.my_network_quality_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The info item opens a legend dialog built from the info_legend layout; returning true
        // marks the click as handled.
        if (id == R.id.info) {
            new MaterialDialog.Builder(this).backgroundColor(Color.parseColor("#f4f3f4")).customView(
                    R.layout.info_legend, true).positiveColor(ContextCompat.getColor(this, R.color.selectedMenuItemColor)).positiveText(R.string.ok)
                    .show();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Gets one location fix for the run. It checks permission, then the high-accuracy settings,
     * retries at balanced power on failure, and schedules a 5 s fallback. Whichever path reaches
     * locationCallback first while it is set decides the run, because that callback leads to
     * loadSettings, which clears it.
     */
    @SuppressLint("MissingPermission")
    public void updateLocation() {
        // With neither location permission granted, it goes straight to the callback with null, so
        // the test runs without a location and no fallback is scheduled.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_DENIED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_DENIED) {
            locationCallback.onLocationResult(null);
            return;
        }

        // A short-lived high-accuracy request that expires 5 s after it is made, matching the
        // fallback below.
        final LocationRequest locationRequest = new LocationRequest();
        locationRequest.setInterval(INTERVAL_LOCATION_MILLS);
        locationRequest.setFastestInterval(FASTEST_INTERVAL_LOCATION_MILLS);
        locationRequest.setMaxWaitTime(LOCATION_ONESHOT_MAX_WAIT_MILLS);
        locationRequest.setExpirationDuration(TimeUnit.SECONDS.toMillis(5));
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        final LocationSettingsRequest locationSettingsRequest =
                new LocationSettingsRequest.Builder().addLocationRequest(locationRequest).build();

        // The settings check decides the path: success requests updates at this accuracy, and
        // failure retries at balanced power.
        Task<LocationSettingsResponse> settingsResponse = settingsClient.checkLocationSettings(locationSettingsRequest);

        settingsResponse.addOnSuccessListener(locationSettingsResponse -> startLocationUpdates(locationRequest, locationSettingsResponse))
                .addOnFailureListener(this::requestBalancedPowerLocation);

        // Fallback: if no fix has arrived after 5 seconds the callback receives null and the test
        // proceeds without a location. The scheduler thread hands it to the main thread, where
        // the location results arrive too.
        scheduler.schedule(() -> runOnUiThread(this::stopLocationUpdates), 5L, TimeUnit.SECONDS);
    }

    /**
     * The update handler removes itself on its first result, so at most one result per request is
     * forwarded. Looper.myLooper() is the looper of the thread running the success listener, so
     * results come back on that thread.
     */
    private void startLocationUpdates(LocationRequest locationRequest, LocationSettingsResponse locationSettingsResponse) {
        locationClient.requestLocationUpdates(locationRequest, new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);
                locationClient.removeLocationUpdates(this);
                if (locationCallback != null) {
                    locationCallback.onLocationResult(locationResult);
                }
            }
        }, Looper.myLooper());
    }

    /**
     * Second attempt after the high-accuracy settings check fails: same timing, lower accuracy. If
     * this check also fails, the run goes on with no location.
     */
    private void requestBalancedPowerLocation(Exception exception) {
        final LocationRequest locationRequest = new LocationRequest();

        // Set the update interval
        locationRequest.setInterval(INTERVAL_LOCATION_MILLS);

        // Set the fastest update interval
        locationRequest.setFastestInterval(FASTEST_INTERVAL_LOCATION_MILLS);

        // Set the max wait time
        locationRequest.setMaxWaitTime(LOCATION_ONESHOT_MAX_WAIT_MILLS);

        // Set the location request duration of the OneShot request
        locationRequest.setExpirationDuration(TimeUnit.SECONDS.toMillis(5));

        // Set the priority of the request
        locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);

        final LocationSettingsRequest locationSettingsRequest =
                new LocationSettingsRequest.Builder().addLocationRequest(locationRequest).build();

        Task<LocationSettingsResponse> settingsResponse = settingsClient.checkLocationSettings(locationSettingsRequest);

        settingsResponse.addOnSuccessListener(locationSettingsResponse -> startLocationUpdatesRetry(locationRequest, locationSettingsResponse))
                .addOnFailureListener(this::onLocationSettingsFailed);
    }

    /**
     * Same as startLocationUpdates, for the balanced-power request.
     */
    private void startLocationUpdatesRetry(LocationRequest locationRequest, LocationSettingsResponse locationSettingsResponse) {
        locationClient.requestLocationUpdates(locationRequest, new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);
                locationClient.removeLocationUpdates(this);
                if (locationCallback != null) {
                    locationCallback.onLocationResult(locationResult);
                }
            }
        }, Looper.myLooper());
    }

    /**
     * Ends the location step with null so that settings still load.
     */
    private void onLocationSettingsFailed(Exception e) {
        if (locationCallback != null) {
            locationCallback.onLocationResult(null);
        }
    }

    /**
     * Runs from the 5 s fallback; if a result already ran the callback, the field is null and this
     * does nothing.
     */
    private void stopLocationUpdates() {
        if (locationCallback != null) {
            locationCallback.onLocationResult(null);
            locationCallback = null;
        }
    }

    /**
     * Clearing locationCallback first makes the location step one-shot. The Settings passed on to
     * checkInternet is treated as the cached copy, used whenever the network or the request fails.
     */
    public final void loadSettings() {
        locationCallback = null;
        new GetSettings(this::checkInternet);
    }

    /**
     * Carries the cached Settings, which may be null, through to the connectivity result.
     */
    private void checkInternet(Settings cachedSettings) {
        new InternetCheck(internetAvailable -> onInternetCheckResult(cachedSettings, internetAvailable));
    }

    /**
     * Starts a run: clears the previous results, dims both result cards, shows both progress bars
     * and the spinner, then sets the location callback that leads into loadSettings.
     */
    public final void startConnectionTest() {
        ((App) getApplication()).getAnalytics().log("connection_test_started_event");

        pageLoadScores = new ArrayList<>();
        videoLoadScore = null;

        startButton.setEnabled(false);
        startButton.setAlpha(0.5f);
        webBrowsingContainer.setAlpha(0.3f);
        videoStreamingContainer.setAlpha(0.3f);

        webProgressTextView.setText(R.string.measuring_web_browsing_quality);
        videoProgressTextView.setText(R.string.measuring_video_streaming_quality);

        webProgressView.setProgress(0);
        videoProgressView.setProgress(0);

        webProgressContainer.setVisibility(View.VISIBLE);
        videoProgressContainer.setVisibility(View.VISIBLE);

        findViewById(R.id.progressBar).setVisibility(View.VISIBLE);

        // Stores the fix, if any, for later tracking and then loads settings; it runs once per
        // run, whichever location path calls it.
        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult result) {
                if (result != null && result.getLastLocation() != null) {
                    TrackingHelper.getInstance().setLocation(result.getLastLocation());
                }
                loadSettings();
            }
        };
        updateLocation();
    }

    /**
     * Picks the settings source. Offline, cached settings are used if present; otherwise the run
     * is reset and an error dialog is shown. Online, the URL built from the cached settings is
     * fetched, a usable response wins, and cached settings are the fallback for an empty body or a
     * failure.
     */
    private void onInternetCheckResult(Settings cachedSettings, Boolean hasInternet) {
        if (!hasInternet) {
            if (cachedSettings == null) {
                resetUi();
                new MaterialDialog.Builder(this).backgroundColor(Color.parseColor("#f4f3f4")).title(
                        R.string.no_internet_connection).content(R.string.settings_loading_failed)
                        .positiveColor(ContextCompat.getColor(this, R.color.selectedMenuItemColor)).positiveText(R.string.ok).show();
            } else {
                applySettingsOnMain(cachedSettings.connectionTestSettings());
            }
            return;
        }

        settingsCall = ApiClient.apiService().loadSettings(UrlProvider.getSettingUrl(cachedSettings));
        settingsCall.enqueue(new Callback<Settings>() {
            @Override
            public void onResponse(Call<Settings> call, Response<Settings> response) {
                if (settingsCall == null) {
                    return;
                }
                settingsCall = null;

                // A response counts only if it carries connection-test settings. It is stored in
                // SettingsManager only when nothing is stored yet, so this code never replaces
                // stored settings.
                if (response.body() != null && response.body().connectionTestSettings() != null) {
                    if (SettingsManager.getInstance().getSettings() == null) {
                        SettingsManager.getInstance().putSettings(response.body());
                    }
                    testSettings = response.body().connectionTestSettings();
                } else {
                    if (cachedSettings == null) {
                        resetUi();
                        new MaterialDialog.Builder(ConnectionTestActivity.this).backgroundColor(Color.parseColor("#f4f3f4")).title(
                                R.string.error).content(R.string.settings_loading_failed)
                                .positiveColor(ContextCompat.getColor(ConnectionTestActivity.this, R.color.selectedMenuItemColor)).positiveText(
                                R.string.ok).show();
                        return;
                    } else {
                        if (SettingsManager.getInstance().getSettings() == null) {
                            SettingsManager.getInstance().putSettings(cachedSettings);
                        }
                        testSettings = cachedSettings.connectionTestSettings();
                    }
                }
                // Both successful branches reach here with testSettings set; onSettingsReady still
                // rejects settings that lack either URL.
                applySettingsOnMain(testSettings);
            }

            @Override
            public void onFailure(Call<Settings> call, Throwable t) {
                if (settingsCall == null) {
                    return;
                }
                settingsCall = null;

                if (cachedSettings == null) {
                    resetUi();
                    new MaterialDialog.Builder(ConnectionTestActivity.this).backgroundColor(Color.parseColor("#f4f3f4")).title(
                            R.string.error).content(R.string.settings_loading_failed)
                            .positiveColor(ContextCompat.getColor(ConnectionTestActivity.this, R.color.selectedMenuItemColor)).positiveText(
                            R.string.ok).show();
                } else {
                    applySettingsOnMain(cachedSettings.connectionTestSettings());
                }
            }
        });
    }

    /**
     * Posting to the main looper puts onSettingsReady on the main thread whatever thread calls
     * this, so views are touched there and the CountDownTimers created there tick there.
     */
    public final void applySettingsOnMain(ConnectionTestSettings settings) {
        new Handler(Looper.getMainLooper()).post(() -> onSettingsReady(settings));
    }

    /**
     * Both phases start together: the page countdown on the main thread, and the page-load workers
     * on a new two-thread pool made for this run only.
     */
    private void onSettingsReady(ConnectionTestSettings settings) {
        findViewById(R.id.progressBar).setVisibility(View.GONE);

        // Without both URLs neither phase starts; the screen is reset for another run.
        if (settings == null || settings.pageLoadUrl == null || settings.videoUrl == null) {
            resetUi();
            return;
        }

        testSettings = settings;

        // When the countdown ends it leads to the video phase through onPageTimerFinished, unless
        // the workers finish first and cancel it.
        startPageLoadTimer(this::onPageTimerFinished);
        startPageLoadTests(Executors.newScheduledThreadPool(2));
    }

    private void onPageTimerFinished() {
        startVideoPhase(null);
    }

    /**
     * Hides the web bar, shows the web score on the next main-thread turn, and starts the video
     * countdown 1 s later. The video worker is submitted separately by the page-load side, so the
     * countdown and the worker run independently.
     */
    public final void startVideoPhase(OnTestCompleteListener listener) {
        webProgressContainer.setVisibility(View.GONE);
        new Handler(Looper.getMainLooper()).post(this::onWebBrowsingScoreReady);
        new Handler().postDelayed(() -> startVideoTimer(listener), 1000);
    }

    private void onWebBrowsingScoreReady() {
        updateWebBrowsingScore();
    }

    public final void startPageLoadTests(ScheduledExecutorService exec) {
        // Set before the task starts, as runPageLoadWorkers reads it.
        FutureTask<Void> task = new FutureTask<>(() -> runPageLoadWorkers(exec), null);
        pageLoadFuture = task;
        exec.execute(task);
        // The timeout fires after testSettings.pageLoadTimeout() seconds whether or not the
        // workers have finished; it acts only if it can still cancel the task.
        exec.schedule(() -> onPageLoadTimeout(exec), testSettings.pageLoadTimeout(), TimeUnit.SECONDS);
    }

    /**
     * Runs on a pool thread, loading the comma-separated URLs one after another with one worker
     * each and appending each worker's score. Example: "a,b,c" gives three sequential loads and
     * three appended scores, unless the task is cancelled between them.
     */
    private void runPageLoadWorkers(ScheduledExecutorService exec) {
        for (String url : testSettings.pageLoadUrl.split(",")) {
            CollectPageLoadMetricsWorker worker = new CollectPageLoadMetricsWorker();
            if (pageLoadFuture.isCancelled()) return;
            worker.doWork(this, url, testSettings.pageLoadTimeout);
            pageLoadScores.add(worker.pageLoadScore);
        }
        // Finding pageTimer still set means every URL finished before the countdown ended. The
        // countdown stops, the score timer finishes the bar on the main thread, and the video
        // worker is submitted on this pool.
        if (pageTimer != null) {
            pageTimer.cancel();
            pageTimer = null;
            ((App) getApplication()).getAnalytics().log("web_browsing_connection_test_finished_event");
            new Handler(Looper.getMainLooper()).post(this::onPageLoadFinished);
            submitVideoWorker(exec);
        }
    }

    private void onPageLoadFinished() {
        startWebScoreTimer(this::onWebPhaseDone);
    }

    private void onWebPhaseDone() {
        startVideoPhase(null);
    }

    /**
     * cancel(true) returns true only if the task had not finished, so this runs only when the
     * workers overran. The score timer starts only if the page countdown was still running, but
     * the video worker is submitted either way.
     */
    private void onPageLoadTimeout(ScheduledExecutorService exec) {
        if (pageLoadFuture.cancel(true)) {
            if (pageTimer != null) {
                pageTimer.cancel();
                pageTimer = null;
                new Handler(Looper.getMainLooper()).post(this::onPageTimeoutDone);
            }
            ((App) getApplication()).getAnalytics().log("web_browsing_connection_test_finished_event");
            submitVideoWorker(exec);
        }
    }

    private void onPageTimeoutDone() {
        startWebScoreTimer(this::onWebPhaseDone);
    }

    public final void submitVideoWorker(ScheduledExecutorService exec) {
        videoFuture = exec.submit(this::runVideoWorker);
        // The video worker is the run's last task; the pool's threads end once it and the pending
        // timeout have run.
        exec.shutdown();
    }

    /**
     * Runs on the run's pool thread. It measures the video URL with the configured timeout,
     * publishes the score, hands the display to the main thread, stops the worker and, if the user
     * allowed measurements, sends both kinds of metrics.
     */
    private void runVideoWorker() {
        CollectVideoMetricsWorker worker = videoWorker = new CollectVideoMetricsWorker();
        worker.doWork(this, testSettings.videoUrl, testSettings.videoTimeout, 1);
        videoLoadScore = videoWorker.videoLoadScore;
        // videoTimer is null when the video countdown has finished or not yet started, so the
        // result is shown from here; while the countdown runs, its onFinish shows the result
        // instead. It is read on the main thread, where onFinish clears it.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (videoTimer == null) onVideoTestFinished();
        });
        // Stopped here on normal completion; if the screen is destroyed first, onDestroy stops it
        // instead.
        videoWorker.onStopped(true);
        videoWorker = null;

        if (FirstLaunch.getInstance().isMeasurementsAllowed()) {
            new SendPageLoadMetricsWorker().doWork(this);
            new SendVideoMetricsWorker().doWork(this);
        }
    }

    public final void startWebScoreTimer(OnTestCompleteListener listener) {
        webProgressTextView.setText(R.string.processing_results);
        final float scorePhaseDuration = 250 * testSettings.pageLoadTimeout;
        // Runs for a quarter of the page-load time. The first term of the progress is the part of
        // the bar the page timer had filled when it stopped; the second fills the rest, rising
        // from 0 toward the part left. Example: pageLoadTimeout 10 gives a 10000 ms page timer
        // and a 2500 ms score timer; stopped with 4000 ms left, the bar resumes from 0.6 and
        // rises to 1.
        pageScoreTimer = new CountDownTimer((int) (testSettings.pageLoadTimeout * 250), 10) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Continue from the part left over by the page load timer
                float progress =
                        (float) (testSettings.pageLoadTimeout * 1000 - webRemainingMs) / (testSettings.pageLoadTimeout * 1000) +
                                (float) webRemainingMs / (testSettings.pageLoadTimeout * 1000)
                                        * (scorePhaseDuration - millisUntilFinished) / scorePhaseDuration;

                webProgressView.setProgress(progress);
            }

            @Override
            public void onFinish() {
                pageScoreTimer = null;
                if (listener != null) {
                    listener.onComplete();
                }
            }
        }.start();
    }

    /**
     * Counts down pageLoadTimeout seconds in 10 ms ticks, filling the web bar linearly and
     * recording the time left for the score timer.
     */
    public final void startPageLoadTimer(OnTestCompleteListener listener) {
        final float timeoutMs = testSettings.pageLoadTimeout * 1000.0f;
        pageTimer = new CountDownTimer((int) timeoutMs, 10) {
            @Override
            public void onTick(long millisUntilFinished) {
                webRemainingMs = millisUntilFinished;

                float progress = (timeoutMs - millisUntilFinished) / timeoutMs;
                webProgressView.setProgress(progress);

                // Show the processing text on the last quarter of the bar
                if (webProgressView.getProgress() > 0.75f) {
                    webProgressTextView.setText(R.string.processing_results);
                }
            }

            @Override
            public void onFinish() {
                // Nulling the field tells the pool side that the countdown is over, so
                // runPageLoadWorkers will not start the score timer, and the listener here starts
                // the video phase directly.
                pageTimer = null;
                if (listener != null) {
                    listener.onComplete();
                }
            }
        };
        pageTimer.start();
    }

    /**
     * Tracking is stopped before anything else; the network and audio checks run 300 ms later.
     */
    private void onStartButtonClick(View view) {
        TrackingManager.stopTracking(getApplicationContext());
        new Handler().postDelayed(this::startTestIfNetworkReady, 300);
    }

    /**
     * With no network, a dialog is shown and nothing starts. Active music playback asks for
     * confirmation, and only "yes" starts the test. Otherwise the test starts at once.
     */
    private void startTestIfNetworkReady() {
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (!TrackingHelper.getInstance().isNetworkAvailable()) {
            new MaterialDialog.Builder(this).title(R.string.no_internet_connection).content(
                    R.string.connection_test_no_internet).positiveColor(ContextCompat.getColor(this, R.color.selectedMenuItemColor))
                    .positiveText(R.string.ok).show();
        } else if (audioManager.isMusicActive()) {
            new MaterialDialog.Builder(this).title(R.string.streaming_in_progress)
                    .content(R.string.connection_test_will_stop_streaming)
                    .positiveColor(ContextCompat.getColor(this, R.color.selectedMenuItemColor))
                    .positiveText(R.string.yes)
                    .onPositive((dialog, which) -> onStreamingStopConfirmed(dialog, which))
                    .negativeText(R.string.no)
                    .show();
        } else {
            startConnectionTest();
        }
    }

    private void onStreamingStopConfirmed(MaterialDialog dialog, DialogAction which) {
        startConnectionTest();
    }

    /**
     * Counts down videoTimeout seconds in 10 ms ticks on the main thread, filling the video bar
     * the same way as the page countdown.
     */
    private void startVideoTimer(OnTestCompleteListener listener) {
        videoTimer = new CountDownTimer(testSettings.videoTimeout * 1000, 10) {
            @Override
            public void onTick(long millisUntilFinished) {
                videoRemainingMs = millisUntilFinished;

                float progress = (testSettings.videoTimeout * 1000f - millisUntilFinished) / (testSettings.videoTimeout * 1000f);
                videoProgressView.setProgress(progress);

                // Show the processing text on the last quarter of the bar
                if (videoProgressView.getProgress() > 0.75f) {
                    videoProgressTextView.setText(R.string.processing_results);
                }
            }

            @Override
            public void onFinish() {
                // Shows the result only if the worker has already stored a score; otherwise
                // runVideoWorker later finds videoTimer null and shows it itself.
                if (videoLoadScore != null) {
                    new Handler(Looper.getMainLooper()).post(this::showVideoResult);
                }
                videoTimer = null;
                if (listener != null) {
                    listener.onComplete();
                }
            }

            private void showVideoResult() {
                ((App) getApplication()).getAnalytics().log("connection_test_finished_event");
                updateVideoStreamingScore();
                videoProgressContainer.setVisibility(View.GONE);
            }
        };
        videoTimer.start();
    }

    /**
     * The worker-side path to the video result. It logs the video-finished event, whereas the
     * countdown's showVideoResult logs the test-finished event.
     */
    private void onVideoTestFinished() {
        ((App) getApplication()).getAnalytics().log("video_connection_test_finished_event");
        updateVideoStreamingScore();
        videoProgressContainer.setVisibility(View.GONE);
    }

    /**
     * Averages the run's non-null page scores and maps the average to a mark and arc colour; with
     * no scores the average stays 0 and the mark is poor.
     */
    public final synchronized void updateWebBrowsingScore() {
        float score = 0;
        int n = 0;

        // pageLoadScores is appended to from a pool thread, so the loop walks a copy.
        List<PageLoadScore> scores = new ArrayList<>(pageLoadScores);
        for (PageLoadScore s : scores) {
            if (s == null) continue;
            score += s.score();
            n++;
        }
        if (n > 0) {
            score /= n;
        }

        webBrowsingScore.setCurrentValues(score);

        // Bands: 9 and up is excellent, with an animation 350 ms later; 7 to under 9 is good; 4 to
        // under 7 is fair; below 4 is poor. Example: scores 8, 10 and a null entry average to 9,
        // which is excellent.
        if (score >= 9) {
            webBrowsingMark.setText(getString(R.string.excellent));
            webBrowsingScore.setArcColor(ContextCompat.getColor(this, R.color.good_color));
            new Handler().postDelayed(this::playWebBrowsingAnimation, 350);
        } else if (score >= 7) {
            webBrowsingMark.setText(getString(R.string.good));
            webBrowsingScore.setArcColor(ContextCompat.getColor(this, R.color.good_color));
        } else if (score >= 4) {
            webBrowsingMark.setText(getString(R.string.fair));
            webBrowsingScore.setArcColor(ContextCompat.getColor(this, R.color.fair_color));
        } else {
            webBrowsingMark.setText(getString(R.string.poor));
            webBrowsingScore.setArcColor(ContextCompat.getColor(this, R.color.poor_color));
        }

        webBrowsingContainer.setAlpha(1);
        webProgressContainer.setVisibility(View.GONE);
    }

    /**
     * Uses the same banding as the web score for the single video score, with 0 when there is
     * none. Ending with resetUi re-enables the start button, which closes the run.
     */
    public final void updateVideoStreamingScore() {
        float videoAverage = videoLoadScore != null ? (float) videoLoadScore.score() : 0;
        videoStreamingScore.setCurrentValues(videoAverage);

        if (videoAverage >= 9) {
            videoStreamingMark.setText(getString(R.string.excellent));
            videoStreamingScore.setArcColor(ContextCompat.getColor(this, R.color.good_color));
            new Handler().postDelayed(this::playVideoStreamingAnimation, 350);
        } else if (videoAverage >= 7) {
            videoStreamingMark.setText(getString(R.string.good));
            videoStreamingScore.setArcColor(ContextCompat.getColor(this, R.color.good_color));
        } else if (videoAverage >= 4) {
            videoStreamingMark.setText(getString(R.string.fair));
            videoStreamingScore.setArcColor(ContextCompat.getColor(this, R.color.fair_color));
        } else {
            videoStreamingMark.setText(getString(R.string.poor));
            videoStreamingScore.setArcColor(ContextCompat.getColor(this, R.color.poor_color));
        }

        videoStreamingContainer.setAlpha(1);
        videoProgressContainer.setVisibility(View.GONE);

        resetUi();
    }

    /**
     * Returns the screen to idle and cancels both phase countdowns so their onFinish and listeners
     * do not run. It is called on errors, on pause and after the video score.
     */
    public final void resetUi() {
        findViewById(R.id.progressBar).setVisibility(View.GONE);
        if (pageTimer != null) {
            pageTimer.cancel();
            pageTimer = null;
        }
        if (videoTimer != null) {
            videoTimer.cancel();
            videoTimer = null;
        }

        startButton.setEnabled(true);
        startButton.setAlpha(1f);

        webProgressContainer.setVisibility(View.GONE);
        videoProgressContainer.setVisibility(View.GONE);

        webBrowsingContainer.setAlpha(1);
        videoStreamingContainer.setAlpha(1);
    }

    /**
     * Plays the web card's Lottie animation once from the start and hides it again when it ends or
     * is cancelled.
     */
    private void playWebBrowsingAnimation() {
        LottieAnimationView animation = findViewById(R.id.web_browsing_animation);
        animation.setVisibility(View.VISIBLE);
        animation.setMinProgress(0f);
        animation.setRepeatMode(LottieDrawable.RESTART);
        animation.setRepeatCount(0);
        animation.playAnimation();
        animation.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                animation.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                animation.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
    }

    /**
     * Same as playWebBrowsingAnimation, for the video card.
     */
    private void playVideoStreamingAnimation() {
        LottieAnimationView animation = findViewById(R.id.video_streaming_animation);
        animation.setVisibility(View.VISIBLE);
        animation.setMinProgress(0f);
        animation.setRepeatMode(LottieDrawable.RESTART);
        animation.setRepeatCount(0);
        animation.playAnimation();
        animation.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                animation.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                animation.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
    }

    /**
     * A locale change recreates the screen, so attachBaseContext applies the new locale and the
     * layout is inflated again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(OnLocalizationChangedEvent event) {
        recreate();
    }

    /**
     * Releases what would outlive the screen: the bus registration, the location fallback
     * scheduler and a running video worker.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        scheduler.shutdownNow();
        if (videoWorker != null) {
            videoWorker.onStopped(true);
            videoWorker = null;
        }
    }

    /**
     * Leaving the screen abandons a run still in its location or settings step, and the nulled
     * fields make late callbacks return early. Once the timed phases are running, pausing does not
     * stop them.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (locationCallback != null) {
            locationCallback = null;
            resetUi();
        }
        if (settingsCall != null) {
            resetUi();
            settingsCall.cancel();
            settingsCall = null;
        }
    }

    /**
     * Logs a screen view each time the screen comes to the foreground.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((App) getApplication()).getAnalytics().log(this, "connection_test_screen");
    }
}
