/*
 * Runs a rating screen for one operator, with three rating bars for experience, recommendation and
 * price. The ratings are sent with device information through ApiService, and the result ends in a
 * dialog. onCreate reads the operator id and name from the intent, then puts the name into the
 * title and the three question labels. publish checks connectivity and builds the request, and
 * collectDeviceInfo adds device data and then starts the Rx call from its callback. disposables
 * holds that subscription until onDestroy, and every dialog from showDialog finishes the screen
 * when OK is pressed.
 */
package com.obrazo.ui.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.obrazo.App;
import com.obrazo.R;
import com.obrazo.networking.ApiService;
import com.obrazo.networking.beans.request.RateRequestModel;
import com.obrazo.sdk.utils.FirstLaunch;
import com.obrazo.sdk.workers.BaseMetricsWorker;
import com.obrazo.utils.Utils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import javax.inject.Inject;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.HttpException;

public class RateActivity extends AppCompatActivity {

    @BindView(R.id.toolbar)
    public Toolbar toolbar;
    @BindView(R.id.ratingBar)
    public RatingBar ratingBar;
    @BindView(R.id.ratingBar2)
    public RatingBar ratingBar2;
    @BindView(R.id.ratingBar3)
    public RatingBar ratingBar3;
    @BindView(R.id.progressBar)
    public ProgressBar progressBar;
    @BindView(R.id.textView)
    public TextView textView;
    @BindView(R.id.textView2)
    public TextView textView2;
    @BindView(R.id.textView3)
    public TextView textView3;
    @Inject
    public ApiService apiService;
    public int operatorId;
    public String operatorName;
    /**
     * Holds the sendRate subscription; disposing it in onDestroy stops results from reaching the
     * views of a destroyed screen.
     */
    public CompositeDisposable disposables = new CompositeDisposable();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rate);
        ButterKnife.bind(this);
        ((App) getApplication()).getApiComponent().inject(this);
        // If the intent lacks the extras, operatorId is 0 and operatorName is null.
        operatorId = getIntent().getIntExtra("OPERATOR_ID", 0);
        operatorName = getIntent().getStringExtra("OPERATOR_NAME");
        // The name must be read before setupActionBar, which puts it in the title.
        setupActionBar();
        // set operatorName to the labels
        textView.setText(getString(R.string.how_would_you_rate_your_experience_with, operatorName));
        textView2.setText(getString(R.string.how_likely_is_it, operatorName));
        textView3.setText(getString(R.string.how_do_you_perceive, operatorName));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        disposables.dispose();
    }

    @Override
    public void onResume() {
        super.onResume();
        ((App) getApplication()).getAnalytics().log(this, "rate_operator_screen");
    }

    public final void setupActionBar() {
        Toolbar toolbar = findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back_black_24dp);
            actionBar.setTitle(getString(R.string.operator_rate, operatorName));
        }
    }

    @OnClick(R.id.publishBtn)
    public void publish() {
        // When offline, nothing is sent, and OK in the dialog closes the screen.
        if (!Utils.getInstance().isNetworkAvailable(this)) {
            showDialog(getString(R.string.offline_error));
            return;
        }

        progressBar.setVisibility(View.VISIBLE);
        RateRequestModel rateRequestModel = new RateRequestModel();
        rateRequestModel.operatorId(operatorId);
        // The cast drops fractions, so a rating of 3.5 stars is sent as 3.
        rateRequestModel.uxRating((int) ratingBar.getRating());
        rateRequestModel.recommendRating((int) ratingBar2.getRating());
        rateRequestModel.priceRating((int) ratingBar3.getRating());

        BaseMetricsWorker.collectDeviceInfo(this, rateRequestModel, new Runnable() {
            @Override
            public void run() {
                // The measurement time is cleared right before sending, whatever collectDeviceInfo
                // set.
                rateRequestModel.dateTimeOfMeasurement(null);
                // The call runs on the io scheduler and reports on the main thread, so the
                // handlers below may change views, and doFinally hides the progress bar after
                // either outcome. this:: refers to the anonymous Runnable, which holds these
                // helpers.
                disposables.add(apiService.sendRate(String.valueOf(operatorId), rateRequestModel)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doFinally(this::hideProgress)
                        .subscribe(this::handleSuccess, this::handleError));
            }

            private void hideProgress() throws Exception {
                progressBar.setVisibility(View.GONE);
            }

            private void handleError(Throwable throwable) throws Exception {
                // For an HTTP error, the error body is parsed as JSON and its "message" is shown.
                // Any other error, a body without that key, or a body that fails to read or parse
                // falls back to the throwable's localized message.
                if (throwable instanceof HttpException) {
                    HttpException httpException = (HttpException) throwable;
                    try {
                        String errorBody = httpException.response().errorBody().string();
                        JSONObject jsonObject = new JSONObject(errorBody);

                        if (jsonObject.has("message")) {
                            showDialog(jsonObject.getString("message"));
                        } else {
                            showDialog(throwable.getLocalizedMessage());
                        }
                    } catch (OutOfMemoryError | Exception ignored) {
                        showDialog(throwable.getLocalizedMessage());
                    }
                } else {
                    showDialog(throwable.getLocalizedMessage());
                }
            }

            private void handleSuccess(ResponseBody responseBody) throws Exception {
                // A response body can be read only once, so its text is kept for the fallbacks
                // below.
                String message = responseBody.string();
                JSONObject jsonObject = null;

                try {
                    ((App) getApplication()).getAnalytics().log("operator_rated_event", operatorName);

                    jsonObject = new JSONObject(message);

                    // A "success" message marks the rate popup as shown only when the intent had
                    // prompt=true, then shows the app's own success text. Any other message is
                    // shown as it came.
                    if (jsonObject.getString("message").equals("success")) {
                        if (getIntent().getBooleanExtra("prompt", false)) {
                            FirstLaunch.getInstance().ratePopupShown(true);
                        }

                        showDialog(getString(R.string.success_rating));
                        return;
                    } else {
                        showDialog(jsonObject.getString("message"));
                        return;
                    }
                } catch (JSONException ignored) {

                }

                // Reached only after a JSONException. A body that is not JSON leaves jsonObject
                // null and is shown raw. A JSON body without "message", such as {"status":1},
                // makes getString throw again here and is also shown raw.
                try {
                    if (jsonObject == null) {
                        showDialog(message);
                    } else {
                        showDialog(jsonObject.getString("message"));
                    }
                } catch (OutOfMemoryError | Exception ignored) {
                    showDialog(message);
                }
            }
        });
    }

    private void dismissAndFinish(DialogInterface dialog, int which) {
        dialog.cancel();
        finish();
    }

    public void showDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(RateActivity.this);
        builder.setMessage(message);
        builder.setPositiveButton(android.R.string.ok,
                (dialog, which) -> dismissAndFinish(dialog, which));
        builder.create().show();
    }

    @Override
    public void attachBaseContext(Context newBase) {
        // Applies the saved locale to the base context so the question strings load in the chosen
        // language.
        super.attachBaseContext(App.localeHelper.setLocale(newBase));
    }
}
