/*
 * Loads national operator rankings for the current country and language and renders them as plain
 * views in a LinearLayout. A segmented control switches between score, quality, ratings and price.
 * ApiService is injected in onCreate; loads run on an IO thread and deliver on the main thread,
 * toggling a progress bar that lives in the activity layout. A country-selected event reloads the
 * data, and each ranking switch or non-silent load shows an explanatory snackbar after a short
 * delay, which hideSnackBar can dismiss from outside.
 */
package com.obrazo.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.obrazo.App;
import com.obrazo.R;
import com.obrazo.events.OnCountrySelectedEvent;
import com.obrazo.networking.ApiService;
import com.obrazo.networking.beans.response.Rank;
import com.obrazo.networking.beans.response.Ranks;
import com.obrazo.ui.adapters.NationalRecyclerViewAdapter;
import com.obrazo.ui.widgets.segmentedcontrol.SegmentedButtonGroup;
import com.obrazo.utils.Utils;
import com.google.android.material.snackbar.Snackbar;

import de.mateware.snacky.Snacky;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Objects;

import javax.inject.Inject;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NationalFragment extends BaseFragment {
    @Inject
    public ApiService apiService;
    /**
     * Tracks the current rankings request; once disposed in onDetach, it disposes anything added
     * to it right away.
     */
    public CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Created in onViewCreated; holds the loaded rankings and the active ranking type, and
     * showData uses it as a row factory rather than attaching it to a RecyclerView.
     */
    public NationalRecyclerViewAdapter adapter;
    /**
     * The most recently built snackbar; each build replaces it, and hideSnackBar sets it to null.
     */
    public Snackbar snackbar;

    public NationalFragment() {
        // Required empty public constructor
    }

    public static NationalFragment newInstance() {
        NationalFragment fragment = new NationalFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Activity activity = getActivity();
        // Injection needs the Application, so the fragment must already be attached to an activity
        // here.
        Objects.requireNonNull(activity);
        ((App)activity.getApplication()).getApiComponent().inject(this);
    }

    /**
     * Delivered on the main thread; event.silent suppresses the snackbar that a normal load shows.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(OnCountrySelectedEvent event) {
        reloadData(event.silent);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Disposed rather than cleared, so no request started after detach can deliver to this
        // instance.
        disposables.dispose();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_national, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        SegmentedButtonGroup seg = view.findViewById(R.id.segmented_control);
        // Segment positions 0 to 3 map to ranking types in onRankingSelected.
        seg.setOnClickedButtonPosition(this::onRankingSelected);

        adapter = new NationalRecyclerViewAdapter();

        // Runs after the adapter exists, because the result handler writes into it.
        reloadData(false);
    }

    public void reloadData(boolean silent) {
        // A newer load replaces any still in flight, so a late answer cannot overwrite it.
        disposables.clear();
        Activity activity = getActivity();
        Objects.requireNonNull(activity);
        // The progress bar is looked up in the activity's view hierarchy, not in this fragment's
        // layout.
        ProgressBar progressBar = activity.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.VISIBLE);

        // The request is keyed by the country code from Utils and the language from
        // App.localeHelper; doFinally hides the progress bar after success or error.
        disposables.add(apiService.getRanks(Utils.getInstance().iso, App.localeHelper.getLanguage(getContext()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(() -> hideProgressBar(progressBar))
                .subscribe(
                        rankings -> onRanksLoaded(silent, rankings),
                        error -> onLoadError(error)));
    }

    private void onRankingSelected(int position) {

        String text;

        // Each position sets the adapter's ranking type and picks the matching snackbar text, for
        // example position 2 gives RATINGS; any other position returns before the views or the
        // snackbar change.
        switch (position) {
            case 0:
                adapter.setRankingType(NationalRecyclerViewAdapter.RankingType.SCORE);
                text = getString(R.string.compare_mobile_operators_score);
                break;
            case 1:
                adapter.setRankingType(NationalRecyclerViewAdapter.RankingType.QUALITY);
                text = getString(R.string.compare_mobile_operators_quality);
                break;
            case 2:
                adapter.setRankingType(NationalRecyclerViewAdapter.RankingType.RATINGS);
                text = getString(R.string.compare_mobile_operators_ratings);
                break;
            case 3:
                adapter.setRankingType(NationalRecyclerViewAdapter.RankingType.PRICE);
                text = getString(R.string.compare_mobile_operators_price);
                break;
            default:
                return;
        }

        // Redraws before building the snackbar, so the rows reflect the new ranking type at once.
        showData();

        // Up to three centered lines, shown for 8000 ms and attached to this fragment's root view.
        snackbar = Snacky.builder()
                .setMaxLines(3)
                .setView(getView())
                .centerText()
                .setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.snackbar_background))
                .setText(text)
                .setDuration(8000)
                .build();

        // Posted 300 ms later on the current thread's looper through a new Handler.
        new Handler().postDelayed(this::showSnackBarNow, 300);
    }

    public void showData() {
        LinearLayout contentView = getView().findViewById(R.id.content_view);

        if (contentView == null) {
            return;
        }

        // Rows are rebuilt from scratch on each call, so no rows from the previous ranking type
        // remain.
        contentView.removeAllViews();

        for (int i = 0; i < adapter.getItemCount(); i++) {
            // One view per adapter item, added in adapter order.
            contentView.addView(adapter.getItemView(contentView, i).view);
        }
    }

    public static void onLoadError(Throwable error) throws Exception {
    }

    private void onRanksLoaded(boolean silent, Rank rankingsResponse) throws Exception {
        Ranks ranks = rankingsResponse.ranks;
        // A response without ranks leaves the adapter and the screen as they were.
        if (ranks == null) {
            return;
        }

        // Stored before the view check, so the data is kept even if the view no longer exists.
        adapter.setNational(ranks.national, Utils.getInstance().iso);

        if (getView() == null) {
            return;
        }

        // Each load resets to the score ranking and moves the control back to its first segment,
        // animated.
        adapter.setRankingType(NationalRecyclerViewAdapter.RankingType.SCORE);
        SegmentedButtonGroup rankingsControl = getView().findViewById(R.id.segmented_control);
        rankingsControl.setPosition(0, true);

        // Silent loads skip the snackbar but still redraw the rows below.
        if (!silent) {

            snackbar = Snacky.builder()
                    .setMaxLines(3)
                    .setView(getView())
                    .centerText()
                    .setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.snackbar_background))
                    .setText(getString(R.string.compare_mobile_operators_score))
                    .setDuration(8000)
                    .build();

            new Handler().postDelayed(this::showSnackBarDelayed, 300);
        }

        showData();

        // Checked after drawing, so any loaded rankings stay on screen under the offline error
        // dialog.
        if (!Utils.getInstance().isNetworkAvailable(getContext())) {
            showErrorDialog(getString(R.string.offline_error));
        }
    }

    public static void hideProgressBar(ProgressBar progressBar) throws Exception {
        progressBar.setVisibility(View.GONE);
    }

    private void showSnackBarDelayed() {
        try {
            snackbar.show();
        } catch (OutOfMemoryError | Exception e) {}
    }

    private void showSnackBarNow() {
        try {
            snackbar.show();
        } catch (OutOfMemoryError | Exception e) {}
    }

    /**
     * Does nothing when no snackbar has been built; setting it to null stops a later call from
     * dismissing the same snackbar again.
     */
    public void hideSnackBar() {
        try {
            if (snackbar != null) {
                snackbar.dismiss();
                snackbar = null;
            }
        } catch (OutOfMemoryError | Exception e) {}
    }

}
