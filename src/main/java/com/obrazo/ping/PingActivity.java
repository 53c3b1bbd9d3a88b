/*
 * Hosts the ping screen: onCreate places a GamesFragment in the container, logs the screen, opens
 * the onboarding dialog until it has been completed, and wires up the navigation drawer. A drawer
 * pick closes the drawer at once and runs its action 300 ms later. That action either opens
 * another activity or shows a language picker, which stores the locale and recreates the activity
 * so attachBaseContext applies it. Tracking follows visibility: onPause sends game metrics and
 * then starts tracking, or authorizes without it, on a worker thread, and onStart stops tracking
 * again. The activity is both the fragment's onboarding listener and the dialog's finish listener,
 * and the finish listener records that onboarding is done.
 */
package com.obrazo.ping;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.afollestad.materialdialogs.MaterialDialog;
import com.obrazo.App;
import com.obrazo.ping.fragment.GamesFragment;
import com.obrazo.sdk.utils.FirstLaunch;
import com.obrazo.sdk.workers.SendGameMetricsWorker;
import com.obrazo.sdk.workers.TrackingManager;
import com.obrazo.ui.activities.AboutActivity;
import com.obrazo.ui.activities.ConnectionTestActivity;
import com.obrazo.ui.activities.ContactActivity;
import com.obrazo.ui.activities.MainActivity;
import com.obrazo.ui.activities.MyNetworkQualityActivity;
import com.google.android.material.navigation.NavigationView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PingActivity extends AppCompatActivity implements OnboardingPingDialog.OnFinishListener, GamesFragment.OnBoardingListener {
    /**
     * Kept so that showOnBoarding can tell when a dialog from an earlier call is still added and
     * skip opening a second one.
     */
    public OnboardingPingDialog onboardingDialog;

    /**
     * The toggle listens to drawer slides to animate the toolbar's menu icon, and syncState sets
     * that icon to the drawer's current open or closed state; the views must already exist, which
     * is why onCreate calls this after setContentView.
     */
    public void initNavDrawer() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        Toolbar toolbar = findViewById(R.id.toolbar);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this,
                drawer,
                toolbar,
                R.string.navigation_drawer_open,
                R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);

        navigationView.setNavigationItemSelectedListener(item -> selectNavItem(drawer, item));

    }

    /**
     * Both runnables go to the main thread's queue, so the 0 ms close runs first and the drawer
     * starts sliding shut, and the chosen action follows 300 ms later. Returning true marks the
     * item as handled and shows it as selected.
     */
    private boolean selectNavItem(DrawerLayout drawer, MenuItem item) {
        new Handler().postDelayed(() -> handleMenuItem(item), 300);
        new Handler().postDelayed(() -> closeDrawer(drawer), 0);
        return true;
    }

    private void handleMenuItem(MenuItem item) {
        // Handle navigation view item clicks here.
        switch (item.getItemId()) {
            // The order of these items fixes the index that changeLanguage receives: 0 is English
            // and 1 is Indonesian.
            case R.id.nav_language:
                new MaterialDialog.Builder(this)
                        .title(R.string.language)
                        .items("English", "Indonesian")
                        .itemsCallback((dialog, view, which, text) -> changeLanguage(dialog, view, which, text))
                        .show();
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
            case R.id.nav_connection_test:
                startActivity(new Intent(this, ConnectionTestActivity.class));
                break;
            case R.id.nav_my_network_quality:
                startActivity(new Intent(this, MyNetworkQualityActivity.class));
                break;
        }
        // The fade transition is applied after every pick, including the language dialog and ids
        // that no case matches.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    private void changeLanguage(MaterialDialog dialog, View view, int which, CharSequence text) {
        // Starts at en, so any index other than 1 falls back to English.
        String lang = "en";

        switch (which) {
            case 0:
                lang = "en";
                break;
            case 1:
                lang = "id";
                break;
        }

        App.localeHelper.setNewLocale(getApplicationContext(), lang);
        // Recreating runs attachBaseContext again, which applies the chosen language.
        recreate();
    }

    @Override
    public void attachBaseContext(Context newBase) {
        // Each new base context, including the one after recreate, is wrapped by the locale helper
        // so resources load in the saved language.
        super.attachBaseContext(App.localeHelper.setLocale(newBase));
    }

    public static void closeDrawer(DrawerLayout drawer) {
        drawer.closeDrawer(GravityCompat.START, true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // No fragment is restored: the games list, its screens and the help dialog get their
        // game, server and listener in code, not from saved state, so each start builds them anew.
        super.onCreate(null);
        setContentView(R.layout.activity_ping);

        // setup content
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        GamesFragment gamesFragment = new GamesFragment();
        // The listener is set directly on the new fragment, which is why onCreate builds a fresh
        // fragment instead of reusing a restored one.
        gamesFragment.listener = this;
        transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
        transaction.add(R.id.container, gamesFragment);
        transaction.commit();

        App app = (App) getApplication();
        app.getAnalytics().log(this, "ping_game_screen");

        // Onboarding
        if (!FirstLaunch.getInstance().isPingOnboardingCompleted()) {
            // Shown only while the onboarding completion flag in FirstLaunch is unset.
            showOnBoarding(1);
        }

        initNavDrawer();
    }

    @Override
    public void onPause() {
        // Background work runs off the main thread while the screen is paused; onStart stops
        // tracking again, so tracking is meant to run only while this screen is not in the
        // foreground. The pool is shut down once that work has run.
        ExecutorService pool = Executors.newScheduledThreadPool(2);
        pool.execute(this::startBackgroundTracking);
        pool.shutdown();
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every return to the foreground and undoes the tracking that onPause started.
        TrackingManager.stopTracking(getApplicationContext());
    }

    /**
     * Metrics are sent before the tracking choice, and the measurements setting decides between
     * starting tracking and authorizing without it.
     */
    private void startBackgroundTracking() {
        new SendGameMetricsWorker().doWork(getApplicationContext());
        if (FirstLaunch.getInstance().isMeasurementsAllowed()) {
            TrackingManager.startTracking(getApplicationContext());
        } else {
            TrackingManager.authorizeWithoutTracking(getApplicationContext(), null);
        }
    }

    @Override
    public void showOnBoarding(int variant) {
        // Returns early while the dialog from a previous call is still attached.
        if (onboardingDialog != null && onboardingDialog.isAdded()) {
            return;
        }

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // With the transaction on the back stack, Back pops the dialog; show() itself commits the
        // transaction.
        transaction.addToBackStack(null);
        onboardingDialog = OnboardingPingDialog.newInstance(this, variant);
        onboardingDialog.show(transaction, "ping_dialog");
    }

    @Override
    public void onBoardingFinish(Integer resultCode) {
        // Any result code marks onboarding as complete, so onCreate no longer opens the dialog on
        // later starts.
        FirstLaunch.getInstance().isPingOnboardingCompleted(true);
    }
}
