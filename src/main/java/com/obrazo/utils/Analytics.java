/*
 * Wraps the FirebaseAnalytics instance obtained from a context to record the current screen, named
 * events with or without one string parameter, and the user id. Each method forwards straight to
 * the shared firebaseAnalytics field.
 */
package com.obrazo.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public final class Analytics {

    public FirebaseAnalytics firebaseAnalytics;

    public Analytics(Context context) {
        firebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    public void log(Activity activity, String screenName) {
        firebaseAnalytics.setCurrentScreen(activity, screenName, null);
    }

    public void log(String eventName, String value) {
        Bundle bundle = new Bundle();
        // The value is sent under the fixed parameter key "value" for every event.
        bundle.putString("value", value);
        firebaseAnalytics.logEvent(eventName, bundle);
    }

    public void log(String eventName) {
        firebaseAnalytics.logEvent(eventName, null);
    }

    public void setUserId(String id) {
        firebaseAnalytics.setUserId(id);
    }

}
