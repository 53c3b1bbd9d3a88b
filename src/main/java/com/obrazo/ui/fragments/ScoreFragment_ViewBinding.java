/*
 * Connects ScoreFragment's ten public view fields to an inflated layout and later clears them. The
 * constructor looks up each view by id in the source view and assigns it to the matching field.
 * The lookup fails, naming the quoted field, when a required view is missing or has the wrong
 * type. unbind nulls the same fields and the stored target and may run only once per binding.
 */
package com.obrazo.ui.fragments;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.airbnb.lottie.LottieAnimationView;
import com.obrazo.R;
import com.obrazo.ui.widgets.ArcProgressBar;

public class ScoreFragment_ViewBinding implements Unbinder {
  public ScoreFragment target;

  @UiThread
  public ScoreFragment_ViewBinding(ScoreFragment target, View source) {
    this.target = target;

    // Views that need no particular type are looked up as plain View; the rest are checked against
    // the field's class.
    target.webBrowsingContainer = Utils.findRequiredView(source, R.id.web_browsing_container, "field 'webBrowsingContainer'");
    target.videoStreamingContainer = Utils.findRequiredView(source, R.id.video_streaming_container, "field 'videoStreamingContainer'");
    target.webBrowsingMark = Utils.findRequiredViewAsType(source, R.id.web_browsing_mark, "field 'webBrowsingMark'", TextView.class);
    target.webBrowsingScore = Utils.findRequiredViewAsType(source, R.id.web_browsing_score, "field 'webBrowsingScore'", ArcProgressBar.class);
    target.videoStreamingMark = Utils.findRequiredViewAsType(source, R.id.video_streaming_mark, "field 'videoStreamingMark'", TextView.class);
    target.videoStreamingScore = Utils.findRequiredViewAsType(source, R.id.video_streaming_score, "field 'videoStreamingScore'", ArcProgressBar.class);
    target.infoContainer = Utils.findRequiredView(source, R.id.info_container, "field 'infoContainer'");
    target.infoTextView = Utils.findRequiredViewAsType(source, R.id.info_text, "field 'infoTextView'", TextView.class);
    target.animationViewW = Utils.findRequiredViewAsType(source, R.id.web_browsing_animation, "field 'animationViewW'", LottieAnimationView.class);
    target.animationViewV = Utils.findRequiredViewAsType(source, R.id.video_streaming_animation, "field 'animationViewV'", LottieAnimationView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ScoreFragment target = this.target;
    // A second unbind finds the target already cleared and throws, so callers must unbind exactly
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the fragment's references to these views so the fragment no longer
    // holds them after unbinding.
    target.webBrowsingContainer = null;
    target.videoStreamingContainer = null;
    target.webBrowsingMark = null;
    target.webBrowsingScore = null;
    target.videoStreamingMark = null;
    target.videoStreamingScore = null;
    target.infoContainer = null;
    target.infoTextView = null;
    target.animationViewW = null;
    target.animationViewV = null;
  }
}
