/*
 * Shows the reviews of one operator in a paged list, with the operator taken from the "operator"
 * parcelable extra. onCreate builds the adapter around that operator and adds an endless-scroll
 * listener that fetches later pages and appends them. The operator's entry is fetched again and
 * redrawn only when an OnCountrySelectedEvent arrives on the event bus. All requests share one
 * CompositeDisposable that is disposed in onDestroy, and the publish button opens
 * SendReviewActivity for the same operator.
 */
package com.obrazo.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.obrazo.App;
import com.obrazo.R;
import com.obrazo.events.OnCountrySelectedEvent;
import com.obrazo.networking.ApiService;
import com.obrazo.networking.beans.response.Operator;
import com.obrazo.networking.beans.response.Review;
import com.obrazo.ui.adapters.DetailedReviewsAdapter;
import com.obrazo.ui.widgets.EndlessRecyclerViewScrollListener;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import javax.inject.Inject;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ReviewsActivity extends AppCompatActivity {

  /**
   * Filled through the application's API component during onCreate, so it is null before that
   * call.
   */
  @Inject
  public ApiService apiService;

  @BindView(R.id.recyclerView)
  public RecyclerView recyclerView;
  @BindView(R.id.toolbar)
  public Toolbar toolbar;

  /**
   * Collects every request subscription so onDestroy can cancel them all at once, which stops
   * callbacks from reaching a destroyed activity.
   */
  public CompositeDisposable disposables = new CompositeDisposable();
  /**
   * Null when the intent carries no extras; setupToolbar, both requests and the publish click all
   * read its fields.
   */
  public Operator operator;

  @Override public void attachBaseContext(Context newBase) {
    // Wraps the base context with the app's locale helper before the activity attaches, so
    // resources resolve in the chosen language.
    super.attachBaseContext(App.localeHelper.setLocale(newBase));
  }

  public DetailedReviewsAdapter adapter;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_reviews);

    // Binding must come after setContentView so recyclerView and toolbar can be found in the
    // layout.
    ButterKnife.bind(this);

    ((App) getApplication()).getApiComponent().inject(this);

    // Registration here is paired with the unregister call in onDestroy, tying event delivery to
    // the activity's lifetime.
    EventBus.getDefault().register(this);

    Bundle extras = getIntent().getExtras();
    if (extras != null) {
      operator = extras.getParcelable("operator");
    }

    LinearLayoutManager layoutManager = new LinearLayoutManager(this);
    recyclerView.setLayoutManager(layoutManager);
    recyclerView.setHasFixedSize(true);

    // The adapter gets the operator at construction; later data reaches it only through clear,
    // addOperator and addReviews.
    adapter = new DetailedReviewsAdapter(operator);
    recyclerView.setAdapter(adapter);

    EndlessRecyclerViewScrollListener scrollListener = new EndlessRecyclerViewScrollListener(layoutManager) {
      @Override
      public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
        // Load the next page after a short delay
        new Handler().postDelayed(new Runnable() {
          @Override
          public void run() {
            // Runs on the thread that created the Handler, 150 ms after onLoadMore, using the page
            // number passed to onLoadMore.
            loadNextDataFromApi(page);
          }
        }, 150);
      }
    };
    recyclerView.addOnScrollListener(scrollListener);

    setupToolbar();
  }

  @Override
  public void onDestroy() {
    // Unregistering before super.onDestroy means no event is delivered to the destroyed activity.
    EventBus.getDefault().unregister(this);
    disposables.dispose();

    super.onDestroy();
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onMessageEvent(OnCountrySelectedEvent event) {
    final ProgressBar progressBar = findViewById(R.id.progressBar);
    progressBar.setVisibility(View.VISIBLE);

    // The call runs on the io scheduler and its result is handled on the main thread; doFinally
    // hides the spinner whether the call succeeds or fails.
    disposables.add(apiService.getReviews(operator.countryCode)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doFinally(() -> progressBar.setVisibility(View.GONE))
            .subscribe(review -> {
              showOperator(review);
            }, throwable -> {

            })
    );
  }

  @Override
  public void onResume() {
    super.onResume();

    ((App) getApplication()).getAnalytics().log(this, "operator_reviews_screen");
  }

  /**
   * Passes the operator's name and id under the extra keys that SendReviewActivity reads in its
   * onCreate.
   */
  @OnClick(R.id.publishBtn)
  public void onViewClicked() {
    Intent intent = new Intent(this, SendReviewActivity.class);
    intent.putExtra("OPERATOR_NAME", operator.name);
    intent.putExtra("OPERATOR_ID", operator.id);
    startActivity(intent);
  }

  public final void setupToolbar() {
    setSupportActionBar(toolbar);
    ActionBar ab = getSupportActionBar();
    if (ab != null) {
      ab.setDisplayHomeAsUpEnabled(true);
      ab.setHomeAsUpIndicator(R.drawable.ic_arrow_back_black_24dp);
      ab.setTitle(operator.name);
    }
  }

  /**
   * Requests one page by country code; its results are appended by addOperatorReviews and never
   * replace what is shown.
   */
  public void loadNextDataFromApi(int page) {
    disposables.add(apiService.getReviews(operator.countryCode, page)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(review -> {
              addOperatorReviews(review);
            }, throwable -> {

            }));
  }

  /**
   * The response lists several operators, and only the one whose id matches the current operator
   * is used; it replaces the adapter's content. If none matches, the list stays as it was.
   */
  private void showOperator(Review review) {
    for (Operator operator : review.operators) {
      if (this.operator.id == operator.id) {
        adapter.clear();
        adapter.addOperator(operator);
        break;
      }
    }
  }

  /**
   * Uses the same id match as showOperator, but it appends that operator's reviews.data without
   * clearing, which lets paged results build up.
   */
  private void addOperatorReviews(Review review) {
    for (Operator operator : review.operators) {
      if (operator.id == this.operator.id){
        adapter.addReviews(operator.reviews.data);
        break;
      }
    }
  }
}
