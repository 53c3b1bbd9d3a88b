/*
 * Hosts the network quality screen: it puts one fragment in the container view and shares the
 * navigation drawer with the other activities. onCreate registers with EventBus, injects
 * apiService, sets up the toolbar and drawer, then adds the fragment on a fresh start. The options
 * menu adds an info entry that shows a legend dialog. A locale event recreates the activity so
 * every string reloads in the new language.
 */
package com.obrazo.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;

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
import com.obrazo.ui.fragments.MyQualityFragment;
import com.google.android.material.navigation.NavigationView;

import javax.inject.Inject;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * "My network quality" screen with the shared navigation drawer. It hosts MyQualityFragment (score
 * and map tabs) in the container view; the info menu entry explains the marks.
 */
public class MyNetworkQualityActivity extends AppCompatActivity {

    /**
     * Set by the Dagger component in onCreate. The fragment shown by this screen gets no reference
     * to it here.
     */
    @Inject
    public ApiService apiService;

    /**
     * Has no case for nav_my_network_quality because this screen is already shown. The fade is
     * applied after every item, even when only the language dialog opened.
     */
    private void handleNavigationItem(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.nav_main_page:
                startActivity(new Intent(MyNetworkQualityActivity.this, MainActivity.class));
                break;
            case R.id.nav_connection_test:
                startActivity(new Intent(MyNetworkQualityActivity.this, ConnectionTestActivity.class));
                break;
            case R.id.nav_contact:
                startActivity(new Intent(MyNetworkQualityActivity.this, ContactActivity.class));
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
            case R.id.nav_about:
                startActivity(new Intent(MyNetworkQualityActivity.this, AboutActivity.class));
                break;
        }
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * Closes the drawer and re-checks this screen's entry, so the highlight stays on it.
     */
    public static void resetDrawer(DrawerLayout drawerLayout, NavigationView navigationView) {
        // The second argument animates the close.
        drawerLayout.closeDrawer(GravityCompat.START, true);
        navigationView.setCheckedItem(R.id.nav_my_network_quality);
    }

    /**
     * Both posts go to the main looper. The drawer reset (delay 0) runs first, and navigation
     * follows 300 ms later, once the drawer has had time to close. Returning true marks the item
     * as selected.
     */
    private boolean onDrawerItemSelected(DrawerLayout drawerLayout, NavigationView navigationView, MenuItem menuItem) {
        new Handler().postDelayed(() -> handleNavigationItem(menuItem), 300);
        new Handler().postDelayed(() -> resetDrawer(drawerLayout, navigationView), 0);

        return true;
    }

    public final void initNavDrawer() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);

        Toolbar toolbar = findViewById(R.id.toolbar);

        // Connects the toolbar's drawer button to the drawer. The two strings are the
        // accessibility descriptions for open and close.
        ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle(this,
                drawer,
                toolbar,
                R.string.navigation_drawer_open,
                R.string.navigation_drawer_close);

        // The toggle must listen to the drawer so its icon follows the slide. syncState sets the
        // icon for the drawer's current state.
        drawer.addDrawerListener(actionBarDrawerToggle);
        actionBarDrawerToggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);

        navigationView.setNavigationItemSelectedListener(menuItem -> onDrawerItemSelected(drawer, navigationView, menuItem));
        navigationView.setCheckedItem(R.id.nav_my_network_quality);
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);

        // An open drawer consumes the first Back press. A second press leaves with a fade.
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

        // Registered until onDestroy, so a locale change is received even while another screen
        // covers this one.
        EventBus.getDefault().register(this);

        setContentView(R.layout.activity_my_network_quality);

        ((App) getApplication()).getApiComponent().inject(this);

        setupActionBar();
        initNavDrawer();

        // After a recreate the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            // replace fills R.id.container with a new fragment. The null check stops a second copy
            // from being added after a recreate.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, MyQualityFragment.newInstance())
                    .commit();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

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
     * Adds the info entry defined in my_network_quality_menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.my_network_quality_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The info entry shows the legend of the score marks.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.info) {
            // The legend layout is wrapped in a scroll view (second argument true), so it stays
            // readable on short screens.
            new MaterialDialog.Builder(this).backgroundColor(Color.parseColor("#f4f3f4")).customView(
                    R.layout.info_legend, true).positiveColor(ContextCompat.getColor(this, R.color.selectedMenuItemColor)).positiveText(R.string.ok)
                    .show();
            // Returning true consumes the tap. Other items, such as the home button, go to the
            // superclass.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void attachBaseContext(Context newBase) {
        // Wraps the base context with the stored locale before any resource is read.
        super.attachBaseContext(App.localeHelper.setLocale(newBase));
    }

    /**
     * Recreating reapplies the new locale to every string on the screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(OnLocalizationChangedEvent event) {
        this.recreate();
    }
}
