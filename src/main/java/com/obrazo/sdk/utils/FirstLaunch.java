/*
 * Lazily created singleton over the private "options" SharedPreferences, reached through
 * TrackingManager's context. It exposes paired overloads, a no-argument getter and a one-argument
 * setter, for persisted flags such as first launch, onboarding, review and rate prompts, terms
 * acceptance and measurement permission. Construction reads the launched-before flag and then
 * immediately stores true, so isFirstLaunch stays true for the life of the instance only in the
 * process that found the flag unset. Getters default to false or 0 when a key is absent, and
 * setters write asynchronously with apply().
 */
package com.obrazo.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.obrazo.sdk.workers.TrackingManager;

public class FirstLaunch {
    /**
     * Captured once in the constructor, so later writes to the stored flag do not change it.
     */
    public boolean launchedBefore;
    public SharedPreferences sharedPreferences;

    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly constructed
     * object.
     */
    public static volatile FirstLaunch instance = null;

    public FirstLaunch() {
        // Rejects direct construction once the singleton exists.
        if(null != instance) {
            throw new RuntimeException("Use getInstance() method to get the single instance of this class.");
        }

        // TrackingManager.context() must already return a Context before the first getInstance
        // call.
        this.sharedPreferences = TrackingManager.context()
                .getSharedPreferences("options", Context.MODE_PRIVATE);
        // The read must come before the write below; swapping them would make every launch look
        // like a repeat launch.
        launchedBefore = wasLaunchedBefore();
        wasLaunchedBefore(true);
    }

    public static FirstLaunch getInstance() {
        // The first check skips locking once created; the second, under the class lock, stops two
        // threads from both constructing.
        if(null == instance) {
            synchronized (FirstLaunch.class) {
                if (null == instance) {
                    instance = new FirstLaunch();
                }
            }
        }

        return instance;
    }

    public boolean isFirstLaunch() {
        return !launchedBefore;
    }

    public SharedPreferences preferences() {
        return sharedPreferences;
    }

    public boolean wasLaunchedBefore() {
        return sharedPreferences.getBoolean("was_launched_before", false);
    }

    public void wasLaunchedBefore(boolean launchedBefore) {
        sharedPreferences.edit().putBoolean("was_launched_before", launchedBefore).apply();
    }

    public boolean isOnboardingCompleted() {
        return sharedPreferences.getBoolean("is_onboarding_completed", false);
    }

    public void isOnboardingCompleted(boolean isOnboardingCompleted) {
        sharedPreferences.edit().putBoolean("is_onboarding_completed", isOnboardingCompleted).apply();
    }

    public boolean isPingOnboardingCompleted() {
        return sharedPreferences.getBoolean("is_ping_onboarding_completed", false);
    }

    public void isPingOnboardingCompleted(boolean isPingOnboardingCompleted) {
        sharedPreferences.edit().putBoolean("is_ping_onboarding_completed", isPingOnboardingCompleted).apply();
    }

    public boolean isOperatorReviewed() {
        return sharedPreferences.getBoolean("is_operator_reviewed", false);
    }

    public void isOperatorReviewed(boolean isOperatorReviewed) {
        sharedPreferences.edit().putBoolean("is_operator_reviewed", isOperatorReviewed).apply();
    }

    public boolean isOperatorRated() {
        return sharedPreferences.getBoolean("is_operator_rated", false);
    }

    public void isOperatorRated(boolean isOperatorRated) {
        sharedPreferences.edit().putBoolean("is_operator_rated", isOperatorRated).apply();
    }

    public boolean reviewPopupShown() {
        return preferences().getBoolean("review_popup_shown", false);
    }

    public void reviewPopupShown(boolean reviewPopupShown) {
        sharedPreferences.edit().putBoolean("review_popup_shown", reviewPopupShown).apply();
    }

    public boolean ratePopupShown() {
        return preferences().getBoolean("rate_popup_shown", false);
    }

    public void ratePopupShown(boolean ratePopupShown) {
        sharedPreferences.edit().putBoolean("rate_popup_shown", ratePopupShown).apply();
    }

    public int promptsCount() {
        return preferences().getInt("prompts_count", 0);
    }

    public void promptsCount(int promptsCount) {
        sharedPreferences.edit().putInt("prompts_count", promptsCount).apply();
    }

    /**
     * A result of 0 means no prompt time has been stored yet.
     */
    public long lastPrompt(){
        return preferences().getLong("last_prompt", 0l);
    }

    public void lastPrompt(long lastPromptAt) {
        sharedPreferences.edit().putLong("last_prompt", lastPromptAt).apply();
    }

    /**
     * Stored under the "location_request" key, which the getter below reads back.
     */
    public void hideLocationRequest(boolean value) {
        sharedPreferences.edit().putBoolean("location_request", value).apply();
    }

    public boolean hideLocationRequest() {
        return sharedPreferences.getBoolean("location_request", false);
    }

    /**
     * Backed by the "privacy_policy" key.
     */
    public boolean isTermsAndConditionsAccepted(){
        return sharedPreferences.getBoolean("privacy_policy", false);
    }

    public void isTermsAndConditionsAccepted(boolean value) {
        sharedPreferences.edit().putBoolean("privacy_policy", value).apply();
    }

    public void isMeasurementsAllowed(boolean isMeasurementsAllowed) {
        sharedPreferences.edit().putBoolean("measurements_allowed", isMeasurementsAllowed).apply();
    }

    public boolean isMeasurementsAllowed() {
        return sharedPreferences.getBoolean("measurements_allowed", false);
    }
}
