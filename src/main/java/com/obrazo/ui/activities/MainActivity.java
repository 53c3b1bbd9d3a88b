/*
 * Main screen activity that walks a user through a privacy-policy dialog and onboarding, asks for
 * location and phone-state permissions, starts network tracking, and then loads country data, a
 * ranks cache and occasional operator-feedback prompts. onResume shows whichever first-launch
 * dialog is still pending. onAccept, onDecline and onFinish record the answer in FirstLaunch and
 * call requestPermission, and every phone-state permission callback ends in startTracking. A
 * successful tracking start or authorization runs loadCountries and fetchRanksCache, and
 * loadCountries feeds processCountries, which stores the list that promptForOperatorFeedback
 * reads. The chosen country code is shared through Utils.getInstance().iso and announced with
 * OnCountrySelectedEvent, while an OnLocalizationChangedEvent recreates the activity so
 * attachBaseContext applies the new locale.
 */
package com.obrazo.ui.activities;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Pair;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.obrazo.App;
import com.obrazo.R;
import com.obrazo.events.OnCountrySelectedEvent;
import com.obrazo.events.OnLocalizationChangedEvent;
import com.obrazo.networking.ApiService;
import com.obrazo.networking.beans.response.Countries;
import com.obrazo.networking.beans.response.CountryBean;
import com.obrazo.networking.beans.response.Operator;
import com.obrazo.sdk.MainActivityPermissionsDispatcher;
import com.obrazo.sdk.utils.FirstLaunch;
import com.obrazo.sdk.utils.PreferencesManager;
import com.obrazo.sdk.utils.TrackingHelper;
import com.obrazo.sdk.workers.TrackingManager;
import com.obrazo.services.ForegroundService;
import com.obrazo.ui.dialogs.OnboardingDialog;
import com.obrazo.ui.dialogs.OperatorSelectionDialog;
import com.obrazo.ui.fragments.MainPageFragment;
import com.obrazo.ui.fragments.PrivacyPolicyFragment;
import com.obrazo.utils.Utils;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.makeramen.roundedimageview.RoundedImageView;
import com.mukesh.countrypicker.Country;
import com.mukesh.countrypicker.CountryPicker;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@RuntimePermissions
public class MainActivity extends AppCompatActivity implements PrivacyPolicyFragment.OnAcceptListener, OnboardingDialog.OnFinishListener {

    /**
     * Holds the country-loading subscription so onDestroy can dispose it and stop results arriving
     * after the activity is gone.
     */
    public CompositeDisposable disposables = new CompositeDisposable();
    public Toolbar toolbar;
    /**
     * Kept so showPrivacyPolicy can check isAdded and skip adding a second copy when onResume runs
     * again while the dialog is up.
     */
    public PrivacyPolicyFragment privacyPolicyFragment;
    /**
     * Kept for the same duplicate check in showOnboarding.
     */
    public OnboardingDialog onboardingDialog;

    /**
     * Filled by the injection call in onCreate, so nothing may use it before that line; it is used
     * by fetchRanksCache and loadCountries and handed to OperatorSelectionDialog.
     */
    @Inject
    public ApiService apiService;

    public static int initState;

    /**
     * Set by processCountries from the server response; it stays null until the first country list
     * arrives, and promptForOperatorFeedback returns early while it is null.
     */
    public List<CountryBean> countries;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Receives a fresh empty Bundle rather than savedInstanceState, so the superclass restores
        // nothing from a previous instance and the transaction below always installs a new
        // MainPageFragment.
        super.onCreate(new Bundle());
        // Registered here and unregistered in onDestroy so onMessageEvent gets localization
        // changes for the whole life of the activity.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_main);
        ((App) getApplication()).getApiComponent().inject(this);
        // The toolbar must exist before initNavDrawer, because the drawer toggle is bound to the
        // toolbar field.
        setupToolbar();
        initNavDrawer();

        getSupportFragmentManager().beginTransaction().replace(R.id.navigationFragment, MainPageFragment.newInstance()).commit();


        // The "options" preferences hold the auto_run flag, which is how the auto-start dialog
        // below is shown at most once.
        SharedPreferences sharedPreferences = getSharedPreferences("options", MODE_PRIVATE);

        // Devices whose manufacturer string matches and that run below API 26 get the foreground
        // service started straight away and skip the auto-start prompt entirely.
        if (Build.MANUFACTURER.equalsIgnoreCase("samsung") && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            ContextCompat.startForegroundService(this, new Intent(this, ForegroundService.class));
        } else if (!sharedPreferences.contains("auto_run")) {
            // Entries are tried in array order and only the first whose intent resolves to an
            // installed activity is used; the break at the end of the match keeps it to one
            // dialog. If none resolves, auto_run is never written and the scan repeats on every
            // launch.
            for (final Pair p : autoStartOptions) {
                if (getPackageManager().resolveActivity((Intent) p.first, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                    // Written before the dialog is shown, so the prompt is not repeated even if
                    // the user leaves without pressing OK.
                    sharedPreferences.edit().putBoolean("auto_run", true).apply();
                    String title = ((Pair<String, String>) p.second).first;
                    String msg = ((Pair<String, String>) p.second).second;

                    // Most entries carry empty strings, so they fall back to this default title
                    // and the enable_autostart message.
                    if (title.length() == 0) title = "Enable AutoStart";
                    if (msg.length() == 0)
                        msg = getString(R.string.enable_autostart);

                    new MaterialDialog.Builder(this)
                            .title(title)
                            .cancelable(false)
                            .autoDismiss(true)
                            .content(msg)
                            .positiveText("OK")
                            .onPositive((dialog, which) -> {
                                // Scans the list again in the same order, so it starts the same
                                // intent that matched above. Catching OutOfMemoryError and
                                // Exception keeps a failing vendor settings screen from crashing
                                // the activity.
                                try {
                                    for (final Pair p1 : autoStartOptions) {
                                        if (getPackageManager().resolveActivity((Intent) p1.first, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                                            startActivity((Intent) p1.first);
                                            break;
                                        }
                                    }
                                } catch (OutOfMemoryError | Exception e) {
                                    e.printStackTrace();
                                }
                            })
                            .show();
                    break;
                }
            }
        }

        // Only a user who has accepted or declined the terms and also finished onboarding starts
        // permissions and tracking here; otherwise onResume shows the pending dialog and its
        // callback starts the chain later.
        if (FirstLaunch.getInstance().isTermsAndConditionsAccepted() && FirstLaunch.getInstance().isOnboardingCompleted()) {
            ProgressBar progressBar = findViewById(R.id.progressBar);
            progressBar.setVisibility(View.VISIBLE);
            // requestPermission may start nothing when both permissions are already granted, so
            // startTracking is also called directly here.
            requestPermission();
            startTracking();
        }

        initState = 0;
    }

    /**
     * The measurements-allowed flag chooses between full tracking and authorization without
     * tracking. onAccept sets it true and onDecline sets it false; both callbacks hide the spinner
     * that this method shows.
     */
    public final void startTracking() {
        ProgressBar progressBar = findViewById(R.id.progressBar);

        progressBar.setVisibility(View.VISIBLE);
        if (FirstLaunch.getInstance().isMeasurementsAllowed()) {
            TrackingManager.startTracking(this, success -> onTrackingStarted(progressBar, success));
        } else {
            TrackingManager.authorizeWithoutTracking(this, success -> onTrackingAuthorized(progressBar, success));
        }
    }

    /**
     * Hides the spinner in every case, but only a successful start loads countries, refreshes the
     * ranks cache and tags analytics with the mobile client id.
     */
    private void onTrackingStarted(ProgressBar progressBar, boolean success) {
        progressBar.setVisibility(View.GONE);
        if (success) {
            loadCountries();
            fetchRanksCache();
            PreferencesManager preferencesManager = PreferencesManager.getInstance();
            // The null check guards the analytics call only; fetchRanksCache, called just before,
            // uses PreferencesManager.getInstance() without a check.
            if (preferencesManager != null) {
                ((App) getApplication()).getAnalytics().setUserId(preferencesManager.getMobileClientId(getApplicationContext()));
            }
        }
    }

    /**
     * Does the same follow-up work as onTrackingStarted, for the path where measurements were
     * declined.
     */
    private void onTrackingAuthorized(ProgressBar progressBar, boolean success) {
        progressBar.setVisibility(View.GONE);
        if (success) {
            loadCountries();
            fetchRanksCache();
            PreferencesManager preferencesManager = PreferencesManager.getInstance();
            if (preferencesManager != null) {
                ((App) getApplication()).getAnalytics().setUserId(preferencesManager.getMobileClientId(getApplicationContext()));
            }
        }
    }

    // Refreshes the cached ranks when they are older than one day.
    public final void fetchRanksCache() {
        // Both timestamps are epoch milliseconds held as doubles. With a stored value 90,000,000
        // ms in the past the difference exceeds the 86,400,000 ms day and a fetch starts; with
        // 3,600,000 ms it is skipped.
        double ranksTimestamp = PreferencesManager.getInstance().getRanksTimestamp();
        double currentTimestamp = System.currentTimeMillis();

        if (currentTimestamp - ranksTimestamp > TimeUnit.DAYS.toMillis(1)) {
            // Runs asynchronously through Retrofit's enqueue; the callback is not part of the
            // disposables, so it can still arrive after the activity is destroyed.
            apiService.getRanksCache().enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    // Failed HTTP statuses and network failures both leave the old cache and
                    // timestamp untouched, so the next call to this method tries again.
                    if (!response.isSuccessful()) {
                        return;
                    }

                    try {
                        if (response.body() != null) {
                            // The timestamp is written only after the body has been read and
                            // stored, so a read failure here does not mark the cache as fresh.
                            String body = response.body().string();

                            PreferencesManager.getInstance().putRanksJson(body);
                            PreferencesManager.getInstance().putRanksTimestamp(System.currentTimeMillis());
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {

                }
            });
        }
    }

    /**
     * With fine location granted, only a missing phone-state permission is requested; if both are
     * held, this method starts nothing and no dispatcher callback runs. Without location it asks
     * for location first, and the location handlers then go on to request phone state.
     */
    public void requestPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_DENIED) {
                MainActivityPermissionsDispatcher.onPhoneStatePermissionGrantedWithPermissionCheck(this);
            }
        } else {
            // API 29 exactly uses the @RequiresApi(Q) variant; both variants have the same body.
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
                MainActivityPermissionsDispatcher.onLocationPermissionGrantedQWithPermissionCheck(this);
            } else {
                MainActivityPermissionsDispatcher.onLocationPermissionGrantedWithPermissionCheck(this);
            }
        }
    }

    /**
     * The picker is built before the request so that toCountry can map server codes through it and
     * setupCountryPicker can hand it the final list.
     */
    public final void loadCountries() {
        RoundedImageView countryFlag = findViewById(R.id.country);

        CountryPicker countryPicker = new CountryPicker.Builder().with(this)
                .canSearch(false)
                .listener(country -> onCountrySelected(countryFlag, country))
                .build();

        // observeOn comes before flatMapIterable so that processCountries, which posts events and
        // may show dialogs, runs on the main thread. Each bean is mapped to a picker Country,
        // collected with toList, and passed to setupCountryPicker. Errors go to onCountriesError,
        // which does nothing, so a failed request just leaves the flag as it was.
        disposables.add(apiService.getCountries()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMapIterable(this::processCountries)
                .map(country -> toCountry(countryPicker, country))
                .toList()
                .subscribe(countries -> setupCountryPicker(countryFlag, countryPicker, countries), MainActivity::onCountriesError));
    }

    /**
     * Updates the shared ISO code before posting the event, so subscribers read the new country.
     */
    private void onCountrySelected(RoundedImageView countryFlag, Country country) {
        ((App) getApplication()).getAnalytics().log("country_selected_event", country.getCode());

        Utils.getInstance().iso = country.getCode();
        showCountryFlag(countryFlag, country);

        MainPageFragment mainPageFragment = (MainPageFragment) getSupportFragmentManager().findFragmentById(R.id.navigationFragment);
        if (mainPageFragment != null && mainPageFragment.getView() != null) {

            // The event's flag is true only when the main fragment's view pager is on page index
            // 1; a missing fragment, view or pager posts false.
            View generalView =  mainPageFragment.getView().findViewById(R.id.viewpager);

            if (generalView == null) {
                EventBus.getDefault().post(new OnCountrySelectedEvent(false));
                return;
            }

            ViewPager pager = (ViewPager)generalView;
            EventBus.getDefault().post(new OnCountrySelectedEvent(pager.getCurrentItem() == 1));
        }else {
            EventBus.getDefault().post(new OnCountrySelectedEvent(false));
        }


    }

    /**
     * Re-serializes the whole response with Gson and caches it, takes the server-detected country
     * as the current ISO code, and stores the list before calling promptForOperatorFeedback, which
     * needs it. Returning the list lets flatMapIterable emit one bean at a time.
     */
    private List<CountryBean> processCountries(Countries response) throws Exception {
        Gson gson = new Gson();
        String countriesJson = gson.toJson(response, new TypeToken<Countries>() {
        }.getType());

        PreferencesManager.getInstance().putCountriesJson(countriesJson);

        Utils.getInstance().iso = response.detected;
        EventBus.getDefault().post(new OnCountrySelectedEvent(false));

        countries = response.list;
        promptForOperatorFeedback();

        return response.list;
    }

    /**
     * Runs only after the first launch, once a country list exists and the SIM's MCC is readable
     * and listed under some country. At most four prompts are made, spaced at least 86,400,000 ms
     * (24 hours) apart.
     */
    public final void promptForOperatorFeedback() {

        if (FirstLaunch.getInstance().isFirstLaunch() || countries == null) {
            return;
        }

        String simMcc = TrackingHelper.getInstance().getSimMcc(this);
        if (simMcc == null) {
            return;
        }

        boolean isSimCountryListed = false;
        for (CountryBean country : countries) {
            // contains is a substring or collection test on the country's mcc field, so a country
            // entry can match more than one SIM MCC.
            if(country.mcc.contains(simMcc)) {
                isSimCountryListed = true;
                break;
            }
        }

        if(!isSimCountryListed){
            return;
        }

        // Counts 0 to 3 are allowed; once the counter reaches 4 no prompt is ever attempted again.
        if (FirstLaunch.getInstance().promptsCount() >= 4) {
            return;
        }

        long now = new Date().getTime();
        if (now - FirstLaunch.getInstance().lastPrompt() < 24 * 3600 * 1000) {
            return;
        }

        // Review and rate prompts alternate; the counter advances even if the popup was already shown.
        if (FirstLaunch.getInstance().promptsCount() % 2 == 0) {
            if (!FirstLaunch.getInstance().reviewPopupShown()) {
                showOperatorReviewPopup();
            }
        } else {
            if (!FirstLaunch.getInstance().ratePopupShown()) {
                showOperatorRatePopup();
            }
        }

        // Counter and last-prompt time are updated even when the chosen popup had already been
        // shown, so a skipped turn still uses up one of the four slots and one day.
        FirstLaunch.getInstance().promptsCount(FirstLaunch.getInstance().promptsCount() + 1);
        FirstLaunch.getInstance().lastPrompt(new Date().getTime());
    }

    /**
     * The list holds picker Country objects built by toCountry. Each name is replaced with its
     * entry from the localized asset when there is one, and the country whose code matches the
     * current ISO code shows its flag and gets the click listener that opens the picker. If no
     * code matches, this method never makes the flag visible.
     */
    private void setupCountryPicker(RoundedImageView countryFlag, CountryPicker countryPicker, List countries) throws Exception {
        String jsonString = loadJSONFromAsset();
        JSONObject translations = null;
        if (jsonString != null) {
            translations = new JSONObject(jsonString);
        }

        for (Iterator it = countries.iterator(); it.hasNext(); ) {
            Country country = (Country) it.next();

            if (translations != null) {
                // Translation keys are the country names as the picker supplies them; names with
                // no key keep their original text.
                if (translations.has(country.getName())) {
                    String translatedName = translations.getString(country.getName());
                    if (translatedName != null) {
                        country.setName(translatedName);
                    }
                }
            }


            if (!country.getCode().equalsIgnoreCase(Utils.getInstance().iso)) {
                continue;
            }

            showCountryFlag(countryFlag, country);
            // The whole list is handed to the picker here, inside the matching branch, so a list
            // with no matching country is never given to the picker by this method.
            countryPicker.setCountries(countries);

            countryFlag.setOnClickListener(c -> countryPicker.showDialog(this));
            countryFlag.setVisibility(View.VISIBLE);
        }
    }

    public final void showCountryFlag(RoundedImageView countryFlag, Country country) {
        // Builds the drawable name from the code, e.g. "US" becomes "flag_us", and resolves it at
        // run time with getIdentifier.
        countryFlag.setImageDrawable(ContextCompat.getDrawable(MainActivity.this, getResources().getIdentifier("flag_" + country.getCode().toLowerCase(), "drawable", getPackageName())));
    }

    /**
     * Reads the asset countries-<language>.json for the app's current language and returns null on
     * any IOException, such as a missing file for that language, which makes setupCountryPicker
     * skip translation.
     */
    public String loadJSONFromAsset() {
        String json = null;
        try {
            InputStream is = getAssets().open(String.format("countries-%s.json", App.localeHelper.getLanguage(this)));
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            return null;
        }
        return json;
    }

    public final void setupToolbar() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The home button shows the menu icon instead of the default up arrow.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_menu_black_24dp);
        }
    }

    public final void initNavDrawer() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);

        // The toggle ties the drawer to the toolbar's home button; syncState below makes its icon
        // match the drawer's current open or closed state.
        ActionBarDrawerToggle toggle =
                new ActionBarDrawerToggle(this,
                        drawer,
                        toolbar,
                        R.string.navigation_drawer_open,
                        R.string.navigation_drawer_close
                );

        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener((item) -> onNavigationItemSelected(drawer, navigationView, item));
        // The main page stays the checked item, since every other entry opens a separate activity
        // or dialog.
        navigationView.setCheckedItem(R.id.nav_main_page);
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);

        // Back first closes an open drawer and only otherwise leaves the activity with a fade
        // transition.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Checked on every resume, so a dialog dismissed without an answer appears again; the
        // terms come first, then onboarding.
        if (!FirstLaunch.getInstance().isTermsAndConditionsAccepted()) {
            showPrivacyPolicy();
        } else if (!FirstLaunch.getInstance().isOnboardingCompleted()) {
            showOnboarding();
        } else {
            ((App) getApplication()).getAnalytics().log(this, "operator_guide_screen");
        }
    }

    /**
     * Closing the drawer is posted with no delay and navigation with a 300 ms delay, so the drawer
     * has begun closing before the new screen or dialog opens. Returning true marks the tap as
     * handled, and the checked item is reset to the main page.
     */
    private boolean onNavigationItemSelected(DrawerLayout drawer, NavigationView navigationView, final MenuItem item) {
        new Handler().postDelayed(() -> onNavItemSelected(item), 300);
        new Handler().postDelayed(() -> closeDrawerAndSelectMain(drawer, navigationView), 0);

        return true;
    }

    private void onNavItemSelected(MenuItem item) {
        Intent intent;

        int id = item.getItemId();


        // Items not listed here do nothing apart from the transition override below.
        switch (id) {
            case R.id.nav_my_network_quality:
                intent = new Intent(this, MyNetworkQualityActivity.class);
                startActivity(intent);
                break;
            case R.id.nav_about:
                intent = new Intent(this, AboutActivity.class);
                startActivity(intent);
                break;
            case R.id.nav_contact:
                intent = new Intent(this, ContactActivity.class);
                startActivity(intent);
                break;
            case R.id.nav_connection_test:
                intent = new Intent(this, ConnectionTestActivity.class);
                startActivity(intent);
                break;
            case R.id.nav_language:
                new MaterialDialog.Builder(this)
                        .title(R.string.language)
                        .items("English", "Indonesian")
                        .itemsCallback(this::onLanguageSelected)
                        .show();
                break;
        }

        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    private void onLanguageSelected(MaterialDialog dialog, View view, int which, CharSequence text) {
        // Index 1 in the dialog's list selects "id" and any other index selects "en".
        String languageToLoad = which == 1 ? "id" : "en";
        App.localeHelper.setNewLocale(getApplicationContext(), languageToLoad);
    }

    public static void closeDrawerAndSelectMain(DrawerLayout drawer, NavigationView navigationView) {
        drawer.closeDrawer(GravityCompat.START, true);
        navigationView.setCheckedItem(R.id.nav_main_page);
    }

    @NeedsPermission({Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION})
    public void onLocationPermissionGranted() {
        // Location granted leads straight on to the phone-state request, whose handlers all end in
        // startTracking.
        MainActivityPermissionsDispatcher.onPhoneStatePermissionGrantedWithPermissionCheck(this);
    }

    @RequiresApi(api = Build.VERSION_CODES.Q)
    @NeedsPermission({Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION})
    public void onLocationPermissionGrantedQ() {
        MainActivityPermissionsDispatcher.onPhoneStatePermissionGrantedWithPermissionCheck(this);
    }

    @OnShowRationale({Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION})
    public void showLocationRationale(PermissionRequest request) {
        new MaterialDialog.Builder(this)
                .content(R.string.location_permission_rationale)
                .positiveText(R.string.button_allow)
                .onPositive((dialog, which) -> proceedLocationPermission(request, dialog, which))
                .positiveColor(ContextCompat.getColor(this, R.color.selectedMenuItemColor))
                .negativeText(R.string.button_deny)
                .onNegative((dialog, which) -> cancelLocationPermission(request, dialog, which))
                .negativeColor(ContextCompat.getColor(this, R.color.selectedMenuItemColor))
                .show();
    }

    /**
     * Kept static so the rationale dialog's lambdas need only the pending request; proceed
     * re-issues the system prompt.
     */
    public static void proceedLocationPermission(PermissionRequest request, MaterialDialog dialog, DialogAction which) {
        request.proceed();
    }

    /**
     * Cancel routes the request to the location denied handler.
     */
    public static void cancelLocationPermission(PermissionRequest request, MaterialDialog dialog, DialogAction which) {
        request.cancel();
    }

    @OnPermissionDenied({Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION})
    public void onLocationPermissionDenied() {
        // A denied location request still continues the chain to the phone-state request, so
        // tracking starts without location.
        onLocationPermissionGranted();
        Toast.makeText(this, R.string.dangerous_permissions_denied, Toast.LENGTH_SHORT).show();
    }

    @OnNeverAskAgain({Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION})
    public void onLocationPermissionNeverAsk() {
        // Never-ask only shows a toast; neither the phone-state request nor startTracking follows
        // from here.
        Toast.makeText(this, R.string.dangerous_permissions_neverask, Toast.LENGTH_SHORT).show();
    }

    @NeedsPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    public void onStoragePermissionGranted() {

    }

    @OnShowRationale(Manifest.permission.READ_PHONE_STATE)
    public void showReadPhoneStateRationale(PermissionRequest request) {
        new MaterialDialog.Builder(this)
                .content(R.string.read_phone_state_permission_rationale)
                .positiveText(R.string.button_allow)
                .onPositive((dialog, which) -> proceedPhoneStatePermission(request, dialog, which))
                .positiveColor(ContextCompat.getColor(this, R.color.selectedMenuItemColor))
                .negativeText(R.string.button_deny)
                .onNegative((dialog, which) -> cancelPhoneStatePermission(request, dialog, which))
                .negativeColor(ContextCompat.getColor(this, R.color.selectedMenuItemColor))
                .show();
    }

    public static void cancelPhoneStatePermission(PermissionRequest request, MaterialDialog dialog, DialogAction which) {
        request.cancel();
    }

    public static void proceedPhoneStatePermission(PermissionRequest request, MaterialDialog dialog, DialogAction which) {
        request.proceed();
    }

    @NeedsPermission(Manifest.permission.READ_PHONE_STATE)
    public void onPhoneStatePermissionGranted() {
        // Granted, denied and never-ask for phone state all start tracking, so this permission
        // decides only what data tracking can read, not whether it runs.
        startTracking();
    }

    @OnPermissionDenied(Manifest.permission.READ_PHONE_STATE)
    public void onPhoneStatePermissionDenied() {
        startTracking();
    }

    @OnNeverAskAgain(Manifest.permission.READ_PHONE_STATE)
    public void onPhoneStatePermissionNeverAsk() {
        startTracking();
    }

    @OnPermissionDenied(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    public void onStoragePermissionDenied() {

    }

    @OnNeverAskAgain(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    public void onStoragePermissionNeverAsk() {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Forwarding the result here is what lets the dispatcher call the granted, denied or
        // never-ask handlers above.
        MainActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);

        // A result with request code 44 also restarts tracking, on top of whatever the dispatcher
        // did.
        if (requestCode == 44) {
            startTracking();
        }
    }

    // Vendor settings screens for letting the app auto-start or run unrestricted, each with an optional dialog title and message.
    public static final Pair[] autoStartOptions = {
            new Pair<>(new Intent().setComponent(new ComponentName("com.samsung.android.lool", "com.samsung.android.sm.ui.battery.BatteryActivity")),
                    new Pair<>("Add SignalScout to “Unmonitored apps” list",
                            "In order for SignalScout to be able to monitor the quality of your network, we need your help to change a setting in Android for the SignalScout app. The SignalScout app needs to be placed in the “Unmonitored apps” list. " +
                                    "In the next screen you will be directed to the settings menu. Please scroll down, click on “Unmonitored apps” and add SignalScout to the list. " +
                                    "Thank you for your cooperation and enjoy using the SignalScout app!")),

            new Pair<>(new Intent("miui.intent.action.OP_AUTO_START").addCategory(Intent.CATEGORY_DEFAULT),
                    new Pair<>("", "")),

            new Pair<>(new Intent().setComponent(new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity")),
                    new Pair<>("", "")),

            new Pair<>(new Intent().setComponent(new ComponentName("com.letv.android.letvsafe", "com.letv.android.letvsafe.AutobootManageActivity")),
                    new Pair<>("", "")),

            new Pair<>(new Intent().setComponent(new ComponentName("com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity")),
                    new Pair<>("", "")),

            new Pair<>(new Intent().setComponent(new ComponentName("com.coloros.safecenter", "com.coloros.safecenter.startupapp.StartupAppListActivity")),
                    new Pair<>("", "")),

            new Pair<>(new Intent().setComponent(new ComponentName("com.oppo.safe", "com.oppo.safe.permission.startup.StartupAppListActivity")),
                    new Pair<>("", "")),

            new Pair<>(new Intent().setComponent(new ComponentName("com.iqoo.secure", "com.iqoo.secure.ui.phoneoptimize.AddWhiteListActivity")),
                    new Pair<>("", "")),

            new Pair<>(new Intent().setComponent(new ComponentName("com.iqoo.secure", "com.iqoo.secure.ui.phoneoptimize.BgStartUpManager")),
                    new Pair<>("", "")),

            new Pair<>(new Intent().setComponent(new ComponentName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity")),
                    new Pair<>("", "")),

            new Pair<>(new Intent().setComponent(new ComponentName("com.asus.mobilemanager", "com.asus.mobilemanager.entry.FunctionActivity")).setData(Uri.parse("mobilemanager://function/entry/AutoStart")),
                    new Pair<>("", ""))
    };

    /**
     * addToBackStack lets the back button pop the dialog, and the isAdded check keeps repeated
     * resumes from stacking copies.
     */
    public void showOnboarding() {
        if (onboardingDialog != null && onboardingDialog.isAdded()) {
            return;
        }
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.addToBackStack(null);

        onboardingDialog = OnboardingDialog.newInstance();
        onboardingDialog.show(ft, "privacy_policy_dialog");
    }

    @Override
    public void onFinish() {
        // Recorded before permissions are requested, so a later onResume goes to the analytics
        // branch instead of reopening onboarding.
        FirstLaunch.getInstance().isOnboardingCompleted(true);
        ProgressBar progressBar = findViewById(R.id.progressBar);
        progressBar.setVisibility(View.VISIBLE);
        requestPermission();
    }

    public final void showPrivacyPolicy() {
        if (privacyPolicyFragment != null && privacyPolicyFragment.isAdded()) {
            return;
        }
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.addToBackStack(null);

        privacyPolicyFragment = PrivacyPolicyFragment.newInstance();
        privacyPolicyFragment.show(ft, "privacy_policy_dialog");
    }

    @Override
    public void onAccept() {
        // Accepting sets both the terms flag and measurements allowed, so startTracking later
        // takes the full tracking path.
        FirstLaunch.getInstance().isTermsAndConditionsAccepted(true);
        FirstLaunch.getInstance().isMeasurementsAllowed(true);

        if (!FirstLaunch.getInstance().isOnboardingCompleted()) {
            showOnboarding();
        } else {
            ProgressBar progressBar = findViewById(R.id.progressBar);
            progressBar.setVisibility(View.VISIBLE);
            requestPermission();
        }
    }

    @Override
    public void onDecline() {
        // Declining still counts as answering the terms, so the policy dialog is not shown again;
        // only measurements are turned off, which makes startTracking authorize without tracking.
        FirstLaunch.getInstance().isTermsAndConditionsAccepted(true);
        FirstLaunch.getInstance().isMeasurementsAllowed(false);

        if (!FirstLaunch.getInstance().isOnboardingCompleted()) {
            showOnboarding();
        } else {
            ProgressBar progressBar = findViewById(R.id.progressBar);
            progressBar.setVisibility(View.VISIBLE);
            requestPermission();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Disposing cancels the country request, so setupCountryPicker never runs against views of
        // a destroyed activity.
        disposables.dispose();
    }

    @Override
    public void attachBaseContext(Context base) {
        // Wraps the base context with the stored locale before the activity's resources are
        // loaded; recreate() runs this again, which is how a language change takes effect.
        Context context = App.localeHelper.setLocale(base);
        super.attachBaseContext(context);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(OnLocalizationChangedEvent event) {
        // Recreation rebuilds the activity under the new locale and repeats onCreate's full
        // startup sequence.
        recreate();
    }

    public static Country toCountry(CountryPicker countryPicker, CountryBean countryBean) throws Exception {
        // Maps the server's ISO code to the picker's own Country entry, which carries the name and
        // code used for flags and translations.
        return countryPicker.getCountryByISO(countryBean.code);
    }

    public static void onCountriesError(Throwable throwable) throws Exception {
    }

    /**
     * Uses the same review_dialog layout as the review popup; its text and buttons are filled in
     * only once it is shown, in onRateOperatorPopupShown, and it cannot be cancelled, so the user
     * must press one of its buttons.
     */
    public void showOperatorRatePopup() {
        new MaterialDialog.Builder(this)
                .customView(R.layout.review_dialog, false)
                .showListener(this::onRateOperatorPopupShown)
                .cancelable(false)
                .show();
    }

    public void showOperatorReviewPopup() {
        new MaterialDialog.Builder(this)
                .customView(R.layout.review_dialog, false)
                .showListener(this::onReviewOperatorPopupShown)
                .cancelable(false)
                .show();
    }

    /**
     * Returns without logging or wiring buttons if the dialog has no custom view.
     */
    private void onRateOperatorPopupShown(DialogInterface dialog) {
        View view = ((MaterialDialog) dialog).getCustomView();
        if (view == null) return;

        ((App) getApplication()).getAnalytics().log("rate_operator_popup_shown_event");

        TextView title = view.findViewById(R.id.title);
        TextView description = view.findViewById(R.id.description);

        title.setText(R.string.would_you_like_to_rate_your_operator);
        description.setText(R.string.give_some_quick_feedback_about_your_experience_with_your_mobile_operator_by_answering_a_few_questions);

        Button buttonNo = view.findViewById(R.id.button_no);
        Button buttonYes = view.findViewById(R.id.button_yes);

        buttonNo.setOnClickListener(v -> onRateOperatorNo(dialog, v));
        buttonYes.setOnClickListener(v -> onRateOperatorYes(dialog, v));
    }

    private void onReviewOperatorPopupShown(DialogInterface dialog) {
        View view = ((MaterialDialog) dialog).getCustomView();
        if (view == null) return;

        ((App) getApplication()).getAnalytics().log("review_operator_popup_shown_event");

        TextView title = view.findViewById(R.id.title);
        TextView description = view.findViewById(R.id.description);

        title.setText(R.string.would_you_like_to_review_your_operator);
        description.setText(R.string.give_some_quick_feedback_about_your_experience_with_your_mobile_operator);

        Button buttonNo = view.findViewById(R.id.button_no);
        Button buttonYes = view.findViewById(R.id.button_yes);

        buttonNo.setOnClickListener(v -> onReviewOperatorNo(dialog, v));
        buttonYes.setOnClickListener(v -> onReviewOperatorYes(dialog, v));
    }

    private void onReviewOperatorNo(DialogInterface dialog, View v) {
        ((App) getApplication()).getAnalytics().log("review_operator_popup_no_button_pressed_event");
        dialog.dismiss();
    }

    /**
     * After dismissing, the operator picker opens, and the operator the user chooses is passed to
     * openSendReviewActivity.
     */
    private void onReviewOperatorYes(DialogInterface dialog, View v) {
        ((App) getApplication()).getAnalytics().log("review_operator_popup_yes_button_pressed_event");
        dialog.dismiss();
        new OperatorSelectionDialog.Builder(this)
                .apiService(apiService)
                .listener(this::openSendReviewActivity)
                .show();
    }

    private void onRateOperatorNo(DialogInterface dialog, View v) {
        ((App) getApplication()).getAnalytics().log("rate_operator_popup_no_button_pressed_event");
        dialog.dismiss();
    }

    /**
     * Same flow as the review popup, except the chosen operator is passed to openRateActivity.
     */
    private void onRateOperatorYes(DialogInterface dialog, View v) {
        ((App) getApplication()).getAnalytics().log("rate_operator_popup_yes_button_pressed_event");
        dialog.dismiss();
        new OperatorSelectionDialog.Builder(this)
                .apiService(apiService)
                .listener(this::openRateActivity)
                .show();
    }

    /**
     * The extras carry the chosen operator's name and id, and "prompt" true tells the target
     * activity it was opened from this feedback popup.
     */
    private void openSendReviewActivity(Operator operator) {
        Intent intent = new Intent(MainActivity.this, SendReviewActivity.class);
        intent.putExtra("OPERATOR_NAME", operator.name);
        intent.putExtra("OPERATOR_ID", operator.id);
        intent.putExtra("prompt", true);
        startActivity(intent);
    }

    private void openRateActivity(Operator operator) {
        Intent intent = new Intent(MainActivity.this, RateActivity.class);
        intent.putExtra("OPERATOR_NAME", operator.name);
        intent.putExtra("OPERATOR_ID", operator.id);
        intent.putExtra("prompt", true);
        startActivity(intent);
    }
}
