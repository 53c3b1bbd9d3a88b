/*
 * Lists operator reviews for the currently selected country in a RecyclerView, fetched through
 * ApiService. The fragment is injected in onCreate, then onViewCreated attaches the adapter and
 * calls loadReviews, which also runs again whenever an OnCountrySelectedEvent arrives on the main
 * thread. Each load requests reviews for the iso code held by Utils on an IO thread, shows the
 * result on the main thread and keeps its subscription in disposables, which onDetach disposes.
 */
package com.obrazo.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obrazo.App;
import com.obrazo.R;
import com.obrazo.events.OnCountrySelectedEvent;
import com.obrazo.networking.ApiService;
import com.obrazo.networking.beans.response.Review;
import com.obrazo.ui.adapters.OperatorsScoreListAdapter;
import com.obrazo.utils.Utils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Objects;

import javax.inject.Inject;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ReviewsFragment extends BaseFragment {

  /**
   * Set by the Dagger component in onCreate, which has to happen before loadReviews runs.
   */
  @Inject public ApiService apiService;

  public OperatorsScoreListAdapter adapter = new OperatorsScoreListAdapter();
  public CompositeDisposable disposables = new CompositeDisposable();

  public void loadReviews() {
    // A newer load replaces any still in flight, so a late answer cannot overwrite it.
    disposables.clear();
    // With no network the old list is emptied before the request is made.
    if (!Utils.getInstance().isNetworkAvailable(getContext()))
      adapter.clear();
    Activity activity = getActivity();
    Objects.requireNonNull(activity);
    ProgressBar progressBar = activity.findViewById(R.id.progressBar);
    // The progress bar belongs to the host activity's layout, not to this fragment's.
    progressBar.setVisibility(View.VISIBLE);
    // doFinally hides the progress bar after success, error or disposal alike, and the error
    // handler leaves the list as it was.
    disposables.add(apiService.getReviews(Utils.getInstance().iso)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .doFinally(() -> hideProgressBar(progressBar))
        .subscribe(this::showReviews, ReviewsFragment::onLoadError));

  }

  private static void hideProgressBar(ProgressBar progressBar) throws Exception {
    progressBar.setVisibility(View.GONE);
  }

  private void showReviews(Review review) throws Exception {
    adapter.setOperators(review.operators);
  }

  private static void onLoadError(Throwable e) throws Exception {

  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    Activity activity = getActivity();
    // Injection needs the activity's App, so a fragment without an activity fails here with
    // NullPointerException.
    Objects.requireNonNull(activity);
    ((App) activity.getApplication()).getApiComponent().inject(this);
  }

  /**
   * Creates a new instance of this fragment
   *
   * @return instance of ReviewsFragment class
   */
  public static ReviewsFragment newInstance() {
    ReviewsFragment fragment = new ReviewsFragment();

    return fragment;
  }

  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {

    View view = inflater.inflate(R.layout.fragment_review_list, container, false);

    return view;
  }

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Set up the RecyclerView

    Context context = view.getContext();
    RecyclerView recyclerView = view.findViewById(R.id.recycler_view);

    // use a linear layout manager
    RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context);
    recyclerView.setLayoutManager(layoutManager);
    recyclerView.setAdapter(adapter);
    loadReviews();
  }

  @Override
  public void onDetach() {
    super.onDetach();

    // Once disposed, the composite cannot hold new work: a later add disposes that subscription
    // immediately.
    disposables.dispose();
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onMessageEvent(OnCountrySelectedEvent event) {
    // Reloads, reading the country code from Utils at request time.
    loadReviews();
  }
}
