/*
 * Shows a text fetched from the API inside a screen that shares the navigation drawer with the
 * other activities. onCreate registers with EventBus, injects apiService, sets up the toolbar and
 * drawer, then calls loadAbout. loadAbout keeps its pending request in aboutCall, and onDestroy
 * cancels it. Drawer entries open the other screens or a language dialog. A locale event recreates
 * the activity, which runs the whole sequence again with the new language.
 */
package com.obrazo.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.afollestad.materialdialogs.MaterialDialog;
import com.obrazo.App;
import com.obrazo.R;
import com.obrazo.events.OnLocalizationChangedEvent;
import com.obrazo.networking.ApiService;
import com.google.android.material.navigation.NavigationView;

import java.util.Map;

import javax.inject.Inject;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * About screen with the shared navigation drawer. It shows the "content" text (HTML allowed) of
 * GET about?lang= in the app's language and reloads when the locale changes.
 */
public class AboutActivity extends AppCompatActivity {

    /**
     * Set by the Dagger component in onCreate; loadAbout needs it set before it runs.
     */
    @Inject
    public ApiService apiService;

    /**
     * Holds the in-flight request, or null when none is pending. Both callbacks clear it on
     * completion, except after a cancel, and onDestroy cancels whatever is left.
     */
    public Call<Map<String, String>> aboutCall;

    /**
     * Has no case for nav_about because this screen is already shown. The fade transition is
     * applied after every item, including the language dialog and ids that match no case.
     */
    private void handleNavigationItem(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.nav_main_page:
                startActivity(new Intent(AboutActivity.this, MainActivity.class));
                break;
            case R.id.nav_connection_test:
                startActivity(new Intent(AboutActivity.this, ConnectionTestActivity.class));
                break;
            case R.id.nav_my_network_quality:
                startActivity(new Intent(AboutActivity.this, MyNetworkQualityActivity.class));
                break;
            case R.id.nav_language:
                new MaterialDialog.Builder(this)
                        .title(R.string.language)
                        .items("English", "Indonesian")
                        .itemsCallback((dialog, view, which, text) ->
                                // Index 1 is "Indonesian"; any other index selects English.
                                App.localeHelper.setNewLocale(getApplicationContext(), which == 1 ? "id" : "en"))
                        .show();
                break;
            case R.id.nav_contact:
                startActivity(new Intent(AboutActivity.this, ContactActivity.class));
                break;
        }
        // Swaps the default activity animation for a fade when one of the startActivity calls
        // above ran.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * Closes the drawer and re-checks the about entry, so the highlight stays on this screen.
     */
    public static void resetDrawer(DrawerLayout drawerLayout, NavigationView navigationView) {
        drawerLayout.closeDrawer(GravityCompat.START, true);
        navigationView.setCheckedItem(R.id.nav_about);
    }

    /**
     * Both posts go to the main looper. The drawer reset (delay 0) runs first, and the chosen
     * screen opens 300 ms later, so the drawer closes before navigation. Returning true marks the
     * item as selected.
     */
    private boolean onDrawerItemSelected(DrawerLayout drawerLayout, NavigationView navigationView, MenuItem menuItem) {
        new Handler().postDelayed(() -> handleNavigationItem(menuItem), 300);
        new Handler().postDelayed(() -> resetDrawer(drawerLayout, navigationView), 0);

        return true;
    }

    /**
     * Connects the toolbar's drawer button to the drawer and routes item taps through
     * onDrawerItemSelected.
     */
    public final void initNavDrawer() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);

        Toolbar toolbar = findViewById(R.id.toolbar);

        // The two strings are the accessibility descriptions for the open and close actions.
        ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle(this,
                drawer,
                toolbar,
                R.string.navigation_drawer_open,
                R.string.navigation_drawer_close);

        // The toggle must listen to the drawer so its icon follows the slide. syncState then
        // matches the icon to the drawer's current state.
        drawer.addDrawerListener(actionBarDrawerToggle);
        actionBarDrawerToggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);

        navigationView.setNavigationItemSelectedListener(menuItem -> onDrawerItemSelected(drawer, navigationView, menuItem));
        // Highlights this screen's entry when the screen is first shown.
        navigationView.setCheckedItem(R.id.nav_about);
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);

        // An open drawer takes the first Back press. Only a second press leaves the screen, with
        // the same fade used for navigation.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered for the whole lifetime of the activity, up to onDestroy, so a locale change
        // is received even while another screen is on top.
        EventBus.getDefault().register(this);

        setContentView(R.layout.activity_about);

        ((App) getApplication()).getApiComponent().inject(this);

        setupActionBar();
        initNavDrawer();

        // Runs last because it needs the injected apiService and the inflated progressBar and
        // about_text views.
        loadAbout();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Cancelling makes Retrofit call onFailure with a cancelled call, which returns early, so
        // no callback touches this destroyed activity's views.
        if (aboutCall != null) {
            aboutCall.cancel();
            aboutCall = null;
        }
    }

    /**
     * Shows the back arrow as the home icon and clears the title, so the toolbar shows no text.
     */
    public final void setupActionBar() {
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
     * Requests the about text in the current app language. The progress bar shows until the
     * answer; a failure shows the error in a dialog.
     */
    public final void loadAbout() {
        // The views are looked up once and captured by the callback below.
        ProgressBar progressBar = findViewById(R.id.progressBar);
        TextView aboutText = findViewById(R.id.about_text);

        progressBar.setVisibility(View.VISIBLE);

        // The language code comes from the locale helper, so after a switch to Indonesian the
        // request carries "id".
        aboutCall = apiService.getAbout(App.localeHelper.getLanguage(this));
        // Retrofit delivers these callbacks on the main thread on Android.
        aboutCall.enqueue(new Callback<Map<String, String>>() {
            @Override
            public void onResponse(Call<Map<String, String>> call, Response<Map<String, String>> response) {
                // Clearing the field first means onDestroy won't cancel a call that has already
                // finished.
                aboutCall = null;
                progressBar.setVisibility(View.GONE);

                // The text is shown only for a 2xx response whose map has a non-null "content"
                // entry. Every other case, including a successful body without that key, goes to
                // the error dialog.
                if (response.isSuccessful() && response.body() != null && response.body().get("content") != null) {
                    // Html.fromHtml turns the markup into styled text. The LinkMovementMethod on
                    // the next line makes any links in it open on tap.
                    aboutText.setText(Html.fromHtml(response.body().get("content")));
                    aboutText.setMovementMethod(LinkMovementMethod.getInstance());
                } else {
                    // Shows the HTTP status message that came with the response.
                    showError(response.message());
                }
            }

            @Override
            public void onFailure(Call<Map<String, String>> call, Throwable throwable) {
                // A cancel from onDestroy also lands here; the screen is gone then.
                if (call.isCanceled()) {
                    return;
                }
                // Reached only for real failures such as no network or a body that can't be
                // parsed. The throwable's localized message becomes the dialog text.
                aboutCall = null;
                progressBar.setVisibility(View.GONE);
                showError(throwable.getLocalizedMessage());
            }
        });
    }

    /**
     * A null message is shown as an empty body. Any Exception or OutOfMemoryError raised while
     * building or showing the dialog is swallowed, so an error display never ends the activity.
     */
    private void showError(String message) {
        try {
            new MaterialDialog.Builder(this)
                    .title(R.string.error)
                    .content(message == null ? "" : message)
                    .positiveText(R.string.ok)
                    .positiveColor(ContextCompat.getColor(this, R.color.selectedMenuItemColor))
                    .show();
        } catch (OutOfMemoryError | Exception ignored) {

        }
    }

    /**
     * Wraps the base context with the stored locale before any resource is read, so every string
     * on this screen loads in the chosen language.
     */
    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(App.localeHelper.setLocale(newBase));
    }

    /**
     * Recreating reapplies the new locale and loads the about text in the new language.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(OnLocalizationChangedEvent event) {
        // recreate destroys this instance, which cancels any pending call and unregisters from
        // EventBus, then builds a new instance that fetches again.
        this.recreate();
    }
}
