/*
 * Non-cancelable dialog that asks the user to accept the terms and then, optionally, to decide on
 * network data collection, reporting the outcome to the host through OnAcceptListener. Its buttons
 * work in two stages tracked by dataCollectionExpanded: at first accept accepts the terms and
 * configure switches the dialog to a data-collection stage, after which configure means allow and
 * accept means decline. Each choice is logged through the App analytics before the dialog
 * dismisses itself and calls the listener, and the terms and privacy buttons open web pages.
 */
package com.obrazo.ui.fragments;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.airbnb.lottie.LottieAnimationView;
import com.obrazo.App;
import com.obrazo.R;

public class PrivacyPolicyFragment extends DialogFragment {

    /**
     * onAccept covers both accepting the terms and allowing data collection; onDecline is called
     * only when collection is refused in the second stage.
     */
    public interface OnAcceptListener {
        void onAccept();
        void onDecline();
    }

    public OnAcceptListener acceptListener;
    /**
     * False until configure is first pressed; it decides what both the accept and the configure
     * button do.
     */
    public boolean dataCollectionExpanded;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host context must implement OnAcceptListener, otherwise this cast throws
        // ClassCastException when the dialog is attached.
        acceptListener = (OnAcceptListener) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Stretches the dialog window to the full screen width while its height follows the
        // content.
        getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The user has to pick an option, since back presses and outside touches no longer dismiss
        // the dialog.
        setCancelable(false);

        Button terms = view.findViewById(R.id.terms);
        terms.setOnClickListener(this::openTermsAndConditions);
        Button privacy = view.findViewById(R.id.privacy);
        privacy.setOnClickListener(this::openPrivacyPolicy);
        // Returns to the first stage whenever the view is rebuilt.
        dataCollectionExpanded = false;
        Button accept = view.findViewById(R.id.accept);
        accept.setOnClickListener(this::onAcceptOrDeclineClicked);
        Button configure = view.findViewById(R.id.configure);
        configure.setOnClickListener(v -> onConfigureClicked(terms, privacy, configure, accept, view, v));

        LottieAnimationView animationView = view.findViewById(R.id.animation);
        animationView.setRepeatMode(ValueAnimator.RESTART);
        animationView.setRepeatCount(ValueAnimator.INFINITE);
        animationView.setMaxProgress(0.0f);
        // Loops only the first 1.5% of the animation, from its start, indefinitely.
        animationView.setMaxProgress(0.015f);
        animationView.playAnimation();
    }

    /**
     * The first press switches to the data-collection stage in place; a press after that counts as
     * allowing collection and reports onAccept.
     */
    private void onConfigureClicked(Button terms, Button privacy, Button configure, Button accept, View view, View v) {
        if (dataCollectionExpanded) {
            ((App) getActivity().getApplication()).getAnalytics().log("network_data_collection_allowed_event");
            dismiss();
            if (acceptListener != null)
                acceptListener.onAccept();
        } else {
            ((App) getActivity().getApplication()).getAnalytics().log("network_data_collection_opened_event");
            dataCollectionExpanded = true;
            // Both buttons are removed from their parents, which must be LinearLayouts for these
            // casts to succeed.
            View parent = (View) terms.getParent();
            ((LinearLayout) parent).removeView(terms);
            parent = (View) privacy.getParent();
            ((LinearLayout) parent).removeView(privacy);
            configure.setText(R.string.allow_data_collection);
            accept.setText(R.string.no_data_collection);
            TextView policy = view.findViewById(R.id.privacy_policy_text2);
            policy.setText(R.string.data_collection_info);
        }
    }

    /**
     * Before the stage switch this accepts the terms and reports onAccept; after it, this refuses
     * data collection and reports onDecline.
     */
    private void onAcceptOrDeclineClicked(View v) {
        if (dataCollectionExpanded) {
            ((App) getActivity().getApplication()).getAnalytics().log("network_data_collection_denied_event");
            dismiss();
            if (acceptListener != null)
                acceptListener.onDecline();
        } else {
            ((App) getActivity().getApplication()).getAnalytics().log("terms_and_conditions_accepted_event");
            dismiss();
            if (acceptListener != null)
                acceptListener.onAccept();
        }
    }

    public static PrivacyPolicyFragment newInstance() {
        PrivacyPolicyFragment fragment = new PrivacyPolicyFragment();

        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.privacy_policy_dialog_content, container, false);

        return view;
    }

    private void openPrivacyPolicy(View view) {
        ((App) getActivity().getApplication()).getAnalytics().log("privacy_policy_opened_event");

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://www.netscore-app.example/privacy_policy"));
        startActivity(intent);
    }

    private void openTermsAndConditions(View view) {
        ((App) getActivity().getApplication()).getAnalytics().log("terms_and_conditions_opened_event");

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://www.netscore-app.example/user_agreement"));
        startActivity(intent);
    }
}
