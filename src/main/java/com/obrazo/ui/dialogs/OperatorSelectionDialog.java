/*
 * Builds a MaterialDialog that lists mobile operator scores and hands the operator the user taps
 * back to a Listener. The Builder wires the custom layout in its constructor; on each show it
 * finds the views, attaches an OperatorsScoreListAdapter and requests reviews for the current
 * country code through ApiService. The request runs on an IO thread and its result arrives on the
 * main thread. A failed request closes the dialog, and closing it for any reason drops the
 * listener and the pending request.
 */
package com.obrazo.ui.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.obrazo.R;
import com.obrazo.networking.ApiService;
import com.obrazo.networking.beans.response.Operator;
import com.obrazo.networking.beans.response.Review;
import com.obrazo.ui.adapters.OperatorsScoreListAdapter;
import com.obrazo.utils.Utils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Adds no behaviour of its own; all setup lives in the nested Builder.
 */
public class OperatorSelectionDialog extends MaterialDialog {
    public interface Listener {
        void onFinish(Operator operator);
    }

    public OperatorSelectionDialog(OperatorSelectionDialog.Builder builder) {
        super(builder);
    }

    public static class Builder extends MaterialDialog.Builder {
        public ApiService apiService;
        public OperatorSelectionDialog.Listener listener;
        /**
         * Holds the in-flight reviews request so that dismissing can cancel it; it is cleared
         * rather than disposed, so it stays usable if the dialog is shown again.
         */
        public CompositeDisposable disposables = new CompositeDisposable();

        public Builder(@NonNull Context context) {
            super(context);

            customView(R.layout.operator_selection_dialog, false);

            // Dialog buttons do not close the dialog by themselves; every close here goes through
            // an explicit dismiss call.
            autoDismiss(false);

            // View setup waits for the show callback because the custom view is read from the
            // built dialog.
            showListener(dialog -> setupCustomView(context, dialog));
            // Once dismissed, the listener is dropped and the request disposed so no later callback
            // reaches the caller or the dismissed views.
            dismissListener(this::clearListener);
        }

        /**
         * Must be called before the dialog is shown, because loadReviews calls apiService as soon
         * as the dialog appears.
         */
        public OperatorSelectionDialog.Builder apiService(ApiService apiService) {
            this.apiService = apiService;
            return this;
        }

        public OperatorSelectionDialog.Builder listener(OperatorSelectionDialog.Listener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Dismisses first so the list closes at once, then reports the tapped operator if a
         * listener is still set.
         */
        private void onOperatorSelected(DialogInterface dialog, Operator operator) {
            dialog.dismiss();
            if (listener != null) {
                listener.onFinish(operator);
            }
        }

        private void setupCustomView(Context context, DialogInterface dialog) {

            MaterialDialog materialDialog = (MaterialDialog) dialog;

            View view = materialDialog.getCustomView();

            // Without a custom view there is nothing to wire, so no request is made either.
            if (view == null) return;

            view.findViewById(R.id.close_button).setOnClickListener(closeView -> dismissOnClick(dialog, closeView));

            RecyclerView recycler = view.findViewById(R.id.recycler_view);

            LinearLayoutManager llm = new LinearLayoutManager(context);
            recycler.setLayoutManager(llm);

            // The adapter starts empty and is filled by updateAdapter once the reviews arrive.
            recycler.setAdapter(new OperatorsScoreListAdapter(operator -> onOperatorSelected(dialog, operator)));

            loadReviews(materialDialog, view);
        }

        public void loadReviews(MaterialDialog materialDialog, View view) {
            ProgressBar progressBar = view.findViewById(R.id.progress_bar);
            View contentView = view.findViewById(R.id.content_view);

            RecyclerView recycler = view.findViewById(R.id.recycler_view);

            // doFinally swaps the progress bar for the content on success and on error alike; the
            // country code is read from Utils at the moment the dialog is shown.
            disposables.add(apiService.getReviews(Utils.getInstance().iso)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doFinally(() -> hideProgress(progressBar, contentView))
                    .subscribe(
                            reviews -> updateAdapter(recycler, reviews),
                            error -> {
                                dismissOnError(materialDialog, error);
                            }));
        }

        public static void dismissOnError(MaterialDialog materialDialog, Throwable error) throws Exception {
            materialDialog.dismiss();
        }

        public static void dismissOnClick(DialogInterface dialog, View view) {
            dialog.dismiss();
        }

        public static void hideProgress(ProgressBar progressBar, View contentView) throws Exception {
            progressBar.setVisibility(View.GONE);
            contentView.setVisibility(View.VISIBLE);
        }

        /**
         * Reads the adapter back from the recycler instead of keeping a field; if none is
         * attached, the result is dropped.
         */
        public static void updateAdapter(RecyclerView recycler, Review review) throws Exception {
            OperatorsScoreListAdapter adapter = (OperatorsScoreListAdapter) recycler.getAdapter();
            if (adapter != null) {
                adapter.setOperators(review.operators);
            }
        }

        private void clearListener(DialogInterface dialog) {
            listener = null;
            disposables.clear();
        }

    }
}
