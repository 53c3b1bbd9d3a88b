/*
 * Runs the contact screen, where the user fills name, email and message fields and sends them
 * through ApiService. The screen also has a navigation drawer to the other screens and a language
 * picker. onCreate registers with EventBus, inflates the layout, binds the views and injects
 * apiService, then sets up the toolbar and drawer; publish needs all of this done first. publish
 * checks the fields in order, swaps the form for a progress bar and enqueues the request; its
 * callbacks restore the form and show a result or error dialog. attachBaseContext applies the
 * saved locale, and a localization event recreates the screen in the new language.
 */
package com.obrazo.ui.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;
import android.widget.ScrollView;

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
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.obrazo.App;
import com.obrazo.R;
import com.obrazo.events.OnLocalizationChangedEvent;
import com.obrazo.networking.ApiService;
import com.obrazo.networking.beans.request.ContactRequestModel;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.textfield.TextInputLayout;

import javax.inject.Inject;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

public class ContactActivity extends AppCompatActivity {

    /**
     * ButterKnife.bind fills these views in onCreate, so they are null until the layout is set and
     * bound.
     */
    @BindView(R.id.progress_bar)
    public ProgressBar progressBar;
    @BindView(R.id.scroll_view)
    public ScrollView scrollView;
    @BindView(R.id.name_input_layout)
    public TextInputLayout nameInputLayout;
    @BindView(R.id.email_input_layout)
    public TextInputLayout emailInputLayout;
    @BindView(R.id.message_input_layout)
    public TextInputLayout messageInputLayout;
    /**
     * The API component's inject call in onCreate sets this; publish uses it to send the form.
     */
    @Inject
    public ApiService apiService;

    /**
     * Runs 300 ms after a drawer tap and opens the screen for the chosen item. The language item
     * opens a picker instead, and ids with no case, such as this screen's own item, start nothing.
     */
    private void handleNavigationItem(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.nav_main_page:
                startActivity(new Intent(ContactActivity.this, MainActivity.class));
                break;
            case R.id.nav_connection_test:
                startActivity(new Intent(ContactActivity.this, ConnectionTestActivity.class));
                break;
            case R.id.nav_my_network_quality:
                startActivity(new Intent(ContactActivity.this, MyNetworkQualityActivity.class));
                break;
            case R.id.nav_language:
                new MaterialDialog.Builder(this)
                        .title(R.string.language)
                        .items("English", "Indonesian")
                        .itemsCallback(new MaterialDialog.ListCallback() {
                            @Override
                            public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                                // Picker index 0 ("English") keeps the default "en", and index 1
                                // ("Indonesian") maps to "id".
                                String languageCode = "en";
                                if (which == 1) {
                                    languageCode = "id";
                                }
                                // Only stores the locale; this screen reloads its strings when
                                // onMessageEvent gets a localization event and recreates it.
                                App.localeHelper.setNewLocale(getApplicationContext(), languageCode);
                            }
                        })
                        .show();
                break;
            case R.id.nav_about:
                startActivity(new Intent(ContactActivity.this, AboutActivity.class));
                break;
        }
        // Runs after every branch, including the language dialog and unmatched ids, so the fade is
        // requested even when no activity was started.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * Closes the drawer with animation and checks this screen's item again, so the highlight goes
     * back to Contact after another item was tapped.
     */
    public static void resetDrawer(DrawerLayout drawerLayout, NavigationView navigationView) {
        drawerLayout.closeDrawer(GravityCompat.START, true);
        navigationView.setCheckedItem(R.id.nav_contact);
    }

    private boolean onDrawerItemSelected(DrawerLayout drawerLayout, NavigationView navigationView, MenuItem menuItem) {
        // Both runnables are posted to the main thread. The drawer reset (0 ms) runs first and the
        // navigation runs 300 ms later, so the close animation starts before the next screen
        // opens.
        new Handler().postDelayed(() -> handleNavigationItem(menuItem), 300);
        new Handler().postDelayed(() -> resetDrawer(drawerLayout, navigationView), 0);

        return true;
    }

    public final void initNavDrawer() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);

        Toolbar toolbar = findViewById(R.id.toolbar);

        ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle(this,
                drawer,
                toolbar,
                R.string.navigation_drawer_open,
                R.string.navigation_drawer_close);

        // With the toggle as a listener, the toolbar icon follows drawer slides, and syncState
        // matches the icon to the drawer's current state.
        drawer.addDrawerListener(actionBarDrawerToggle);
        actionBarDrawerToggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);

        // Every item tap goes through onDrawerItemSelected; checking Contact marks this screen
        // when the drawer first opens.
        navigationView.setNavigationItemSelectedListener(menuItem -> onDrawerItemSelected(drawer, navigationView, menuItem));
        navigationView.setCheckedItem(R.id.nav_contact);
    }

    public final void hideKeyboard() {
        View view = getCurrentFocus();
        // Nothing happens when no view has focus, because the keyboard is hidden through the
        // focused view's window token.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);

        // The first back press only closes an open drawer. The next press leaves the screen with
        // the same fade used for drawer navigation.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registering here and unregistering in onDestroy lets localization events reach
        // onMessageEvent for the whole life of the activity.
        EventBus.getDefault().register(this);

        setContentView(R.layout.activity_contact);

        // Binding must come after setContentView, because ButterKnife looks the views up in the
        // inflated layout.
        ButterKnife.bind(this);
        ((App) getApplication()).getApiComponent().inject(this);

        setupActionBar();
        initNavDrawer();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        ((App) getApplication()).getAnalytics().log(this, "contact_screen");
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

    @OnClick(R.id.send_button)
    public void publish() {
        hideKeyboard();

        // Errors from an earlier attempt are cleared first, so at most one field shows an error
        // after this call.
        nameInputLayout.setError(null);
        emailInputLayout.setError(null);
        messageInputLayout.setError(null);

        // Each input layout must hold an EditText, since the result of getEditText is read
        // directly.
        String name = nameInputLayout.getEditText()
                .getText().toString();
        String email = emailInputLayout.getEditText()
                .getText().toString();
        String message = messageInputLayout.getEditText()
                .getText().toString();

        // Checks stop at the first failure, in this order: name, email present, email format,
        // message. For example, an empty name with an empty message marks only the name field.
        if (TextUtils.isEmpty(name)) {
            nameInputLayout.setError(getString(R.string.required));
            return;
        }

        if (TextUtils.isEmpty(email)) {
            emailInputLayout.setError(getString(R.string.required));
            return;
        }

        // A non-empty email with no '@', for example, passes the empty check but fails this
        // pattern, so it gets the invalid error instead of required.
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            emailInputLayout.setError(getString(R.string.invalid));
            return;
        }

        if (TextUtils.isEmpty(message)) {
            messageInputLayout.setError(getString(R.string.required));
            return;
        }

        hideKeyboard();

        // The form is hidden, not removed, while the request runs, and both callbacks make it
        // visible again.
        progressBar.setVisibility(View.VISIBLE);
        scrollView.setVisibility(View.INVISIBLE);

        ContactRequestModel contactRequestModel = new ContactRequestModel();

        contactRequestModel.name(name);
        contactRequestModel.email(email);
        contactRequestModel.message(message);

        // On Android, Retrofit delivers onResponse or onFailure on the main thread, so the
        // callbacks can change views directly.
        apiService.sendContactUs(contactRequestModel).enqueue(new Callback<ResponseBody>() {

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable throwable) {
                // Any exception or OutOfMemoryError from the view updates or the dialog is caught
                // and dropped, so the callback itself never throws.
                try {
                    progressBar.setVisibility(View.INVISIBLE);
                    scrollView.setVisibility(View.VISIBLE);

                    new MaterialDialog.Builder(ContactActivity.this)
                            .title(R.string.error)
                            .content(throwable.getLocalizedMessage())
                            .positiveText(R.string.ok)
                            .positiveColor(ContextCompat.getColor(ContactActivity.this, R.color.selectedMenuItemColor))
                            .show();
                } catch (OutOfMemoryError | Exception ignored) {

                }
            }

            // Only a successful response shows the thanks dialog, whose OK finishes the screen.
            // Other status codes are handled as a failure, the status in its error dialog.
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    progressBar.setVisibility(View.INVISIBLE);
                    scrollView.setVisibility(View.VISIBLE);

                    if (response.isSuccessful()) {
                        new MaterialDialog.Builder(ContactActivity.this)
                                .title(R.string.thanks_for_contacting_us)
                                .positiveText(R.string.ok)
                                .positiveColor(ContextCompat.getColor(ContactActivity.this, R.color.selectedMenuItemColor))
                                .onPositive((dialog, which) -> finish())
                                .show();
                    } else {
                        // Reuses onFailure for the error dialog; the form is made visible a second
                        // time there, with no other effect.
                        onFailure(call, new HttpException(response));
                    }
                } catch (OutOfMemoryError | Exception ignored) {

                }
            }
        });
    }

    @Override
    public void attachBaseContext(Context newBase) {
        // Wraps the base context with the saved locale before resources load, so this screen's
        // strings come out in the chosen language.
        super.attachBaseContext(App.localeHelper.setLocale(newBase));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(OnLocalizationChangedEvent event) {
        // Thread mode MAIN delivers this on the UI thread. Recreating runs attachBaseContext
        // again, which picks up the new locale.
        this.recreate();
    }
}
