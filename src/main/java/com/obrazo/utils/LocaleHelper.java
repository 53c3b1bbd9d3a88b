/*
 * Stores a chosen UI language in the default shared preferences and builds contexts whose
 * resources use it. getLanguage prefers the saved value and otherwise maps the device locale to
 * Indonesian or English. setLocale and setNewLocale both end in createLocalizedContext.
 * setNewLocale first saves the choice and posts an OnLocalizationChangedEvent.
 */
package com.obrazo.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.preference.PreferenceManager;

import com.obrazo.events.OnLocalizationChangedEvent;

import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

public class LocaleHelper {

    private static final String LANGUAGE_KEY = "language_key";
    public static final String LANGUAGE_ENGLISH = "en";
    public static final String LANGUAGE_INDONESIAN = "id";

    public final SharedPreferences preferences;

    public LocaleHelper(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static Locale getLocale(Context context) {
        Configuration config = context.getResources().getConfiguration();
        // From Nougat the configuration holds a locale list, and its first entry is the primary
        // locale.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? config.getLocales().get(0)
                : config.locale;
    }

    public final Context createLocalizedContext(Context context, String language) {
        Locale locale = new Locale(language);
        // Also changes the process-wide default Locale, which affects any formatting done without
        // an explicit locale.
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        // Returns a new context; the passed context and its resources keep their old
        // configuration.
        return context.createConfigurationContext(configuration);
    }

    public String getLanguage(Context context) {
        if (preferences.contains(LANGUAGE_KEY)) {
            return preferences.getString(LANGUAGE_KEY, LANGUAGE_ENGLISH);
        } else {
            // Java reports Indonesian under the legacy code "in", so it is mapped to "id"; any
            // other device language falls back to English.
            return getLocale(context).getLanguage().equals("in") ? LANGUAGE_INDONESIAN : LANGUAGE_ENGLISH;
        }
    }

    public Context setNewLocale(Context context, String language) {
        saveLanguage(language);
        EventBus.getDefault().post(new OnLocalizationChangedEvent());
        return createLocalizedContext(context, language);
    }

    @SuppressLint("ApplySharedPref")
    public final void saveLanguage(String language) {
        // commit writes synchronously, so the saved language is in place before setNewLocale posts
        // its event.
        preferences.edit().putString(LANGUAGE_KEY, language).commit();
    }

    public Context setLocale(Context context) {
        return createLocalizedContext(context, getLanguage(context));
    }

}
