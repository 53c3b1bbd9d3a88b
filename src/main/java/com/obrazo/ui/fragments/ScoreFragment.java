/*
 * Shows the average web browsing and video streaming scores of the last seven days as two arc
 * gauges out of 10, each with a rating word. On each resume, loadScores reads both score lists
 * from the app database on an io thread. Then updateViews, on the main thread, averages them,
 * picks a band and colour, plays a one-shot animation for an excellent average and starts a thread
 * that deletes rows older than the seven-day cutoff. With fewer than three rows in either list,
 * the gauges are dimmed and an HTML message is shown whose "settings" link opens this app's system
 * settings page.
 */
package com.obrazo.ui.fragments;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.airbnb.lottie.LottieAnimationView;
import com.obrazo.App;
import com.obrazo.R;
import com.obrazo.events.OnLocalizationChangedEvent;
import com.obrazo.networking.ApiService;
import com.obrazo.sdk.database.DatabaseClient;
import com.obrazo.sdk.database.PageLoadScore;
import com.obrazo.sdk.database.VideoLoadScore;
import com.obrazo.ui.widgets.ArcProgressBar;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import javax.inject.Inject;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ScoreFragment extends BaseFragment {

    /**
     * Window length in days. loadScores reads and deleteOldScores removes by the same cutoff: 7 ×
     * 86,400,000 ms = 604,800,000 ms before now.
     */
    private final static int DATABASE_DAYS = 7;

    @BindView(R.id.web_browsing_container)
    public View webBrowsingContainer;

    @BindView(R.id.video_streaming_container)
    public View videoStreamingContainer;

    @BindView(R.id.web_browsing_mark)
    public TextView webBrowsingMark;

    @BindView(R.id.web_browsing_score)
    public ArcProgressBar webBrowsingScore;

    @BindView(R.id.video_streaming_mark)
    public TextView videoStreamingMark;

    @BindView(R.id.video_streaming_score)
    public ArcProgressBar videoStreamingScore;

    @BindView(R.id.info_container)
    public View infoContainer;

    @BindView(R.id.info_text)
    public TextView infoTextView;

    @BindView(R.id.web_browsing_animation)
    public LottieAnimationView animationViewW;

    @BindView(R.id.video_streaming_animation)
    public LottieAnimationView animationViewV;

    @Inject
    public ApiService apiService;

    /**
     * Written by loadScores on the io thread and read by updateViews on the main thread; the
     * observeOn hop in onResume orders the write before the read. Both lists stay null until the
     * first load completes.
     */
    public List<VideoLoadScore> videoLoadScores;
    public List<PageLoadScore> pageLoadScores;
    /**
     * Handle to the current load, replaced on each resume and disposed in onPause.
     */
    public Disposable scoresLoad;

    public static ScoreFragment newInstance() {
        return new ScoreFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_score, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        ((App) getActivity().getApplication()).getAnalytics().log(getActivity(), "my_network_quality_screen");

        // The database is read on the io scheduler and the views are updated on the main thread.
        // doAfterTerminate runs after completion or error, so updateViews follows every load
        // attempt; a load disposed in onPause updates nothing, and the next resume loads again.
        scoresLoad = Completable.fromCallable(this::loadScoresInBackground)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doAfterTerminate(this::onScoresLoaded)
                .subscribe();
    }

    @Override
    public void onPause() {
        super.onPause();
        // onPause only follows onResume, so the handle is set; disposing keeps an unfinished load
        // from updating views that may be going away.
        scoresLoad.dispose();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Before any data arrives, both gauges show a full 10 of 10 in the good colour;
        // updateViews later overwrites the value and the colour.
        webBrowsingScore.setMaxValues(10);
        webBrowsingScore.setArcColor(ContextCompat.getColor(getActivity(), R.color.good_color));
        webBrowsingScore.setCurrentValues(10f);

        videoStreamingScore.setMaxValues(10);
        videoStreamingScore.setArcColor(ContextCompat.getColor(getActivity(), R.color.good_color));
        videoStreamingScore.setCurrentValues(10f);
    }

    /**
     * Swaps one URLSpan for a ClickableSpan over the same range with the same flags, then removes
     * the original so only the new span handles taps. Only a URL equal to "settings", ignoring
     * case, does anything on click: it opens this app's details page in system settings; any other
     * link does nothing.
     */
    public void makeLinkClickable(SpannableStringBuilder strBuilder, final URLSpan span) {
        int start = strBuilder.getSpanStart(span);
        int end = strBuilder.getSpanEnd(span);
        int flags = strBuilder.getSpanFlags(span);
        ClickableSpan clickable = new ClickableSpan() {
            public void onClick(View view) {
                if (span.getURL().equalsIgnoreCase("settings")) {
                    final Intent intent = new Intent();
                    // The settings screen starts in its own task, leaves no history entry and
                    // stays out of recents.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
                    intent.setData(uri);
                    startActivity(intent);
                }
            }
        };
        strBuilder.setSpan(clickable, start, end, flags);
        strBuilder.removeSpan(span);
    }

    public void setTextViewHTML(TextView text, String html) {
        CharSequence sequence = Html.fromHtml(html);
        SpannableStringBuilder strBuilder = new SpannableStringBuilder(sequence);
        // Each link found in the parsed HTML is converted in turn by makeLinkClickable.
        URLSpan[] urls = strBuilder.getSpans(0, sequence.length(), URLSpan.class);
        for (final URLSpan span : urls) {
            makeLinkClickable(strBuilder, span);
        }
        text.setText(strBuilder);
        // Without LinkMovementMethod the TextView would not pass taps to the clickable spans.
        text.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public final void loadScores() {
        // Cutoff is now minus 604,800,000 ms; for example, at now = 1,000,000,000 ms the queries
        // start from 395,200,000 ms.
        long currentTime = System.currentTimeMillis();
        long sevenDaysToMilliseconds = 1000L * 60L * 60L * 24L * DATABASE_DAYS;
        long firstDayMilliseconds = currentTime - sevenDaysToMilliseconds;
        // Runs on whatever thread calls it; onResume keeps it off the main thread by running it on
        // the io scheduler.
        videoLoadScores = DatabaseClient.getAppDatabase()
                .videoScoreDao()
                .getAllFromTimeVideoMetric(firstDayMilliseconds);
        pageLoadScores = DatabaseClient.getAppDatabase()
                .pageLoadScoreDAO()
                .getAllFromTimeMetric(firstDayMilliseconds);
    }

    /**
     * Expects loadScores to have filled both lists. Runs on the main thread, from onScoresLoaded
     * and from the localization event.
     */
    public final void updateViews() {
        // Needs at least three rows in each list. With two or fewer in either list, neither gauge
        // is changed, so both keep their last values and are dimmed.
        if (pageLoadScores.size() > 2 && videoLoadScores.size() > 2) {
            Double currentAverage = 0.;

            for (PageLoadScore score : pageLoadScores) {
                currentAverage += score.score();
            }
            // Plain mean: scores 10, 9 and 8 sum to 27, giving 27 / 3 = 9.0, which reaches the
            // excellent band; 8.9 would fall to good.
            currentAverage = currentAverage / pageLoadScores.size();

            webBrowsingScore.setCurrentValues(currentAverage.floatValue());
            // Bands are checked from the top: 9 or more is excellent, 7 or more good, 4 or more
            // fair, below 4 poor. Excellent and good share the good colour.
            if (currentAverage >= 9) {
                webBrowsingMark.setText(getString(R.string.excellent));
                webBrowsingScore.setArcColor(ContextCompat.getColor(getActivity(), R.color.good_color));

                // Only the excellent band plays the animation, once from the start. The listener,
                // replacing the one an earlier update added, hides the view when it ends or is
                // cancelled.
                animationViewW.setMinProgress(0);
                animationViewW.setRepeatMode(ValueAnimator.RESTART);
                animationViewW.setRepeatCount(0);
                animationViewW.playAnimation();
                animationViewW.removeAllAnimatorListeners();
                animationViewW.addAnimatorListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        animationViewW.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {
                        animationViewW.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                });
            } else if (currentAverage >= 7) {
                webBrowsingMark.setText(getString(R.string.good));
                webBrowsingScore.setArcColor(ContextCompat.getColor(getActivity(), R.color.good_color));
            } else if (currentAverage >= 4) {
                webBrowsingMark.setText(getString(R.string.fair));
                webBrowsingScore.setArcColor(ContextCompat.getColor(getActivity(), R.color.fair_color));
            } else {
                webBrowsingMark.setText(getString(R.string.poor));
                webBrowsingScore.setArcColor(ContextCompat.getColor(getActivity(), R.color.poor_color));
            }

            // The video average uses the same mean and the same bands, computed independently of
            // the web average.
            Double currentAverageV = 0.;

            for (VideoLoadScore score : videoLoadScores) {
                currentAverageV += score.score();
            }
            currentAverageV = currentAverageV / videoLoadScores.size();

            videoStreamingScore.setCurrentValues(currentAverageV.floatValue());
            if (currentAverageV >= 9) {
                videoStreamingMark.setText(getString(R.string.excellent));
                videoStreamingScore.setArcColor(ContextCompat.getColor(getActivity(), R.color.good_color));

                // Same one-shot play and hiding listener as the web browsing animation above.
                animationViewV.setMinProgress(0);
                animationViewV.setRepeatMode(ValueAnimator.RESTART);
                animationViewV.setRepeatCount(0);
                animationViewV.playAnimation();
                animationViewV.removeAllAnimatorListeners();
                animationViewV.addAnimatorListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        animationViewV.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {
                        animationViewV.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                });
            } else if (currentAverageV >= 7) {
                videoStreamingMark.setText(getString(R.string.good));
                videoStreamingScore.setArcColor(ContextCompat.getColor(getActivity(), R.color.good_color));
            } else if (currentAverageV >= 4) {
                videoStreamingMark.setText(getString(R.string.fair));
                videoStreamingScore.setArcColor(ContextCompat.getColor(getActivity(), R.color.fair_color));
            } else {
                videoStreamingMark.setText(getString(R.string.poor));
                videoStreamingScore.setArcColor(ContextCompat.getColor(getActivity(), R.color.poor_color));
            }

            // The message receives the two row counts in this order, page loads first.
            infoTextView.setText(getString(R.string.based_on_n_web_browsing_measurements_and_n_vide_streaming_measurements, pageLoadScores.size(), videoLoadScores.size()));
            // Full opacity marks the gauges as backed by enough data; the else branch dims them to
            // 0.6.
            webBrowsingContainer.setAlpha(1);
            videoStreamingContainer.setAlpha(1);
        } else {
            webBrowsingContainer.setAlpha(0.6f);
            videoStreamingContainer.setAlpha(0.6f);
            // The string is parsed as HTML so that its link can be turned into a clickable span.
            setTextViewHTML(infoTextView, getString(R.string.there_is_not_enough_data));
        }

        // Old rows are pruned after every view update, on a new thread so the database work stays
        // off the main thread; the lists already loaded stay as they are.
        new Thread(() -> deleteOldScores()).start();
    }

    /**
     * Static and independent of the fragment's state; it computes its own cutoff, slightly later
     * than the one loadScores used.
     */
    public static void deleteOldScores() {
        long currentTime = System.currentTimeMillis();
        long sevenDaysToMilliseconds = 1000L * 60L * 60L * 24L * DATABASE_DAYS;
        long firstDayMilliseconds = currentTime - sevenDaysToMilliseconds;

        DatabaseClient.getAppDatabase().videoScoreDao().deleteByTime(firstDayMilliseconds);
        DatabaseClient.getAppDatabase().pageLoadScoreDAO().deleteByTime(firstDayMilliseconds);
    }

    /**
     * EventBus delivers this on the main thread, which updateViews needs for view changes.
     * Re-running it rereads the strings, so the rating words and info text follow the new locale,
     * using the lists from the last load.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(OnLocalizationChangedEvent event) {
        updateViews();
    }

    /**
     * Adapts loadScores to the Callable that Completable.fromCallable takes; the null result is
     * ignored.
     */
    private Void loadScoresInBackground() throws Exception {
        loadScores();
        return null;
    }

    /**
     * Matches the Action signature doAfterTerminate expects.
     */
    private void onScoresLoaded() throws Exception {
        updateViews();
    }
}
