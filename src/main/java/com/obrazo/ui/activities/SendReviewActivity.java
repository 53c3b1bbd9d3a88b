/*
 * Lets the user write and publish a review of an operator whose id and name arrive as intent
 * extras. publish checks the three text fields in order and then connectivity. It fills a
 * ReviewRequestModel and lets BaseMetricsWorker add device info, and only then sends the request.
 * The reply is shown either as the completion panel or as an error dialog. The OK button posts an
 * OnCountrySelectedEvent, which ReviewsActivity handles by reloading, before this screen closes.
 */
package com.obrazo.ui.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.obrazo.App;
import com.obrazo.R;
import com.obrazo.events.OnCountrySelectedEvent;
import com.obrazo.networking.ApiService;
import com.obrazo.networking.beans.request.ReviewRequestModel;
import com.obrazo.sdk.utils.FirstLaunch;
import com.obrazo.sdk.workers.BaseMetricsWorker;
import com.obrazo.utils.Utils;
import com.google.android.material.textfield.TextInputLayout;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Objects;

import javax.inject.Inject;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.HttpException;

public class SendReviewActivity extends AppCompatActivity {

  @Inject
  public ApiService apiService;

  @BindView(R.id.progressBar)
  public ProgressBar progressBar;
  @BindView(R.id.review_description)
  public TextView reviewDescription;
  @BindView(R.id.reviewRate)
  public TextView reviewRate;
  @BindView(R.id.titleInputLayout)
  public TextInputLayout titleInputLayout;
  @BindView(R.id.commentsInputLayout)
  public TextInputLayout commentsInputLayout;
  @BindView(R.id.nameInputLayout)
  public TextInputLayout nameInputLayout;
  @BindView(R.id.ratingBar)
  public RatingBar ratingBar;
  @BindView(R.id.toolbar)
  public Toolbar toolbar;
  @BindView(R.id.review_added)
  public ConstraintLayout reviewAdded;

  /**
   * Holds the send request so onDestroy can cancel it if the screen closes before the reply
   * arrives.
   */
  public CompositeDisposable disposables = new CompositeDisposable();

  /**
   * Defaults to 0 when the intent has no OPERATOR_ID.
   */
  public int operatorId;
  /**
   * Null when the intent has no OPERATOR_NAME; it fills the header texts and is logged with the
   * analytics event.
   */
  public String operatorName;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_review);

    // Binding follows setContentView, and the injection after it supplies apiService before any
    // click can use it.
    ButterKnife.bind(this);

    ((App) getApplication()).getApiComponent().inject(this);

    operatorId = getIntent().getIntExtra("OPERATOR_ID", 0);
    operatorName = getIntent().getStringExtra("OPERATOR_NAME");

    setupToolbar();

    // The operator name fills the format placeholder in each string resource.
    reviewDescription.setText(getString(R.string.publish_your_view_of_your_experience_with, operatorName));
    reviewRate.setText(getString(R.string.how_would_you_rate_your_experience_with, operatorName));
  }

  @Override
  public void onDestroy() {
    disposables.dispose();

    super.onDestroy();
  }

  @OnClick(R.id.button)
  public void onOkClicked() {
    // Posted before finish so a registered ReviewsActivity refreshes its list; the true flag is
    // passed as is to OnCountrySelectedEvent.
    EventBus.getDefault().post(new OnCountrySelectedEvent(true));
    finish();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {

    int id = item.getItemId();

    switch (id) {
      // The toolbar's up arrow simply closes this screen.
      case android.R.id.home:
        finish();
        return true;
      default:
        return super.onOptionsItemSelected(item);
    }
  }

  @Override public void attachBaseContext(Context newBase) {
    super.attachBaseContext(App.localeHelper.setLocale(newBase));
  }

  @Override
  public void onResume() {
    super.onResume();

    ((App) getApplication()).getAnalytics().log(this, "add_operator_review_screen");
  }

  public final void hideKeyboard() {
    // Hiding the keyboard needs the window token of the focused view; when nothing has focus, the
    // method does nothing.
    View view = getCurrentFocus();
    if (view != null) {
      InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
      if (imm != null) {
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
      }
    }
  }

  @OnClick(R.id.publishBtn)
  public void publish() {
    hideKeyboard();

    // Errors from an earlier attempt are cleared first, so only the field that fails this attempt
    // is marked.
    titleInputLayout.setError(null);
    commentsInputLayout.setError(null);
    nameInputLayout.setError(null);

    // requireNonNull throws if the input layout holds no EditText.
    EditText titleEditText = Objects.requireNonNull(titleInputLayout.getEditText());
    final String title = titleEditText.getText().toString();

    EditText commentsEditText = Objects.requireNonNull(commentsInputLayout.getEditText());
    final String comments = commentsEditText.getText().toString();

    EditText nameEditText = Objects.requireNonNull(nameInputLayout.getEditText());
    final String name = nameEditText.getText().toString();

    // Checks stop at the first empty field, so when both title and name are empty only the title
    // shows an error.
    if (TextUtils.isEmpty(title)) {
      titleInputLayout.setError(getString(R.string.required));
      return;
    } else if (TextUtils.isEmpty(comments)) {
      commentsInputLayout.setError(getString(R.string.required));
      return;
    } else if (TextUtils.isEmpty(name)) {
      nameInputLayout.setError(getString(R.string.required));
      return;
    }

    // An offline attempt shows a dialog and returns before the progress bar appears.
    if (!Utils.getInstance().isNetworkAvailable(this)) {
      showErrorDialog(getString(R.string.offline_error));
      return;
    }

    progressBar.setVisibility(View.VISIBLE);

    final ReviewRequestModel request = new ReviewRequestModel();
    request.operatorId(operatorId);
    request.reviewTitle(title);
    request.reviewText(comments);
    request.reviewerName(name);

    // The cast drops the fraction, so a rating of 3.5 stars is sent as 3.
    request.uxRating((int) ratingBar.getRating());

    // The request is sent only inside this callback, after device info has been added to it.
    BaseMetricsWorker.collectDeviceInfo(this, request, new Runnable() {
      @Override
      public void run() {
        // Sets the measurement time to null after device info is collected, so the request is sent
        // without one.
        request.dateTimeOfMeasurement(null);

        // The operator id is passed as a string argument as well as inside the request body;
        // doFinally hides the spinner after either success or failure.
        disposables.add(apiService.sendReview(String.valueOf(operatorId), request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(this::hideProgress)
                .subscribe(this::handleResponse, this::handleFailure)
        );
      }

      private void hideProgress() {
        progressBar.setVisibility(View.GONE);
      }

      // The body is read once into a string so it can be parsed and still be shown raw if parsing
      // fails. Success means the JSON "message" equals "success" with case ignored, so "Success"
      // also counts; any other message is shown in a dialog.
      private void handleResponse(ResponseBody responseBody) throws Exception {
        JSONObject result = null;
        final String body = responseBody.string();

        try {
          ((App) getApplication()).getAnalytics().log("operator_reviewed_event", operatorName);

          result = new JSONObject(body);
          if (result.getString("message").equalsIgnoreCase("success")) {
            // The "prompt" extra defaults to false; when it is true, FirstLaunch records the
            // review popup as shown.
            boolean prompt = getIntent().getBooleanExtra("prompt", false);
            if (prompt) {
              FirstLaunch.getInstance().reviewPopupShown(true);
            }

            showCompleteView();
          } else {
            showErrorDialog(result.getString("message"));
          }
        } catch (JSONException e) {
          // If the body was not JSON, result is null and the raw body is shown. If "message" was
          // missing, getString throws again here and the inner catch shows the raw body.
          try {
            if (result == null) {
              showErrorDialog(body);
            } else {
              showErrorDialog(result.getString("message"));
            }
          } catch (OutOfMemoryError | Exception ex) {
            showErrorDialog(body);
          }
        }
      }

      // For HTTP errors, the "message" field of the error body is preferred. If that field is
      // absent, or the body is unreadable or not JSON, the exception's localized message is shown,
      // as it is for every other kind of failure.
      private void handleFailure(Throwable throwable) throws Exception {
        if (throwable instanceof HttpException) {
          HttpException error = (HttpException) throwable;

          try {
            JSONObject result = new JSONObject(error.response().errorBody().string());
            if (result.has("message")) {
              showErrorDialog(result.getString("message"));
            } else {
              showErrorDialog(throwable.getLocalizedMessage());
            }
          } catch (OutOfMemoryError | Exception e) {
            showErrorDialog(throwable.getLocalizedMessage());
          }
        } else {
          showErrorDialog(throwable.getLocalizedMessage());
        }
      }
    });
  }

  public final void setupToolbar() {
    setSupportActionBar(toolbar);
    ActionBar ab = getSupportActionBar();
    if (ab != null) {
      ab.setDisplayHomeAsUpEnabled(true);
      ab.setHomeAsUpIndicator(R.drawable.ic_arrow_back_black_24dp);
      ab.setTitle(R.string.review);
    }
  }

  public void showErrorDialog(String message) {
    AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
    alertDialog.setMessage(message);
    // The dialog only informs, so OK just cancels it.
    alertDialog.setPositiveButton(android.R.string.ok, (dialogInterface, i) -> dialogInterface.cancel());
    alertDialog.create().show();
  }

  /**
   * Shows the completion panel that holds the button wired to onOkClicked.
   */
  public void showCompleteView() {
    reviewAdded.setVisibility(View.VISIBLE);
  }
}
