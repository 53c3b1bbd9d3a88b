package com.obrazo.ui.fragments;

import android.app.AlertDialog;

import androidx.fragment.app.Fragment;

import org.greenrobot.eventbus.EventBus;

/**
 * Parent of the fragments that receive EventBus events. Each subclass must declare at least one
 * @Subscribe method, or register throws. Registration lasts from onStart until the view is
 * destroyed, so a fragment behind another screen (stopped, view kept) still gets the country
 * change that SendReviewActivity posts.
 */
public class BaseFragment extends Fragment {

    @Override
    public void onStart() {
        super.onStart();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    /**
     * OK only dismisses the dialog.
     */
    public void showErrorDialog(String message) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setMessage(message);
        alertDialog.setPositiveButton(android.R.string.ok, (dialogInterface, i) -> dialogInterface.cancel());
        alertDialog.create().show();
    }
}
