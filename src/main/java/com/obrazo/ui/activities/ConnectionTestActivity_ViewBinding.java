/*
 * Copies ConnectionTestActivity's views from the inflated layout into its fields, and clears those
 * fields on unbind. The constructor looks up each id under a root view and throws if one is
 * missing or has another type, so the layout must contain all thirteen. The binding keeps a
 * reference to the activity until unbind, which may be called only once.
 */
package com.obrazo.ui.activities;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obrazo.R;
import com.obrazo.ui.widgets.ArcProgressBar;
import com.obrazo.ui.widgets.TextAlignedRoundCornerProgressBar;

/**
 * Binds ConnectionTestActivity's views by id. Every view is required, so a layout missing any of
 * these ids, or holding one with another type, throws when binding. The start button's click is
 * set by the activity itself.
 */
public class ConnectionTestActivity_ViewBinding implements Unbinder {
  /**
   * The bound activity, or null once unbind has run. unbind uses the null state to detect a second
   * call.
   */
  public ConnectionTestActivity target;

  @UiThread
  public ConnectionTestActivity_ViewBinding(ConnectionTestActivity target) {
    // Uses the window's decor view as the search root, so each id is found anywhere in the
    // activity's content.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ConnectionTestActivity_ViewBinding(ConnectionTestActivity target, View source) {
    this.target = target;

    // Container views are kept as plain View. The quoted field name appears in the exception
    // message when an id is missing.
    target.videoStreamingContainer = Utils.findRequiredView(source, R.id.video_streaming_container, "field 'videoStreamingContainer'");
    // findRequiredViewAsType also checks the view's class, so a TextView id pointing at another
    // widget throws here rather than at first use.
    target.videoStreamingMark = Utils.findRequiredViewAsType(source, R.id.video_streaming_mark, "field 'videoStreamingMark'", TextView.class);
    target.videoStreamingScore = Utils.findRequiredViewAsType(source, R.id.video_streaming_score, "field 'videoStreamingScore'", ArcProgressBar.class);
    target.webBrowsingContainer = Utils.findRequiredView(source, R.id.web_browsing_container, "field 'webBrowsingContainer'");
    target.webBrowsingMark = Utils.findRequiredViewAsType(source, R.id.web_browsing_mark, "field 'webBrowsingMark'", TextView.class);
    target.webBrowsingScore = Utils.findRequiredViewAsType(source, R.id.web_browsing_score, "field 'webBrowsingScore'", ArcProgressBar.class);
    target.webProgressView = Utils.findRequiredViewAsType(source, R.id.web_progress_view, "field 'webProgressView'", TextAlignedRoundCornerProgressBar.class);
    target.videoProgressView = Utils.findRequiredViewAsType(source, R.id.video_progress_view, "field 'videoProgressView'", TextAlignedRoundCornerProgressBar.class);
    target.webProgressContainer = Utils.findRequiredView(source, R.id.web_progress_container, "field 'webProgressContainer'");
    target.videoProgressContainer = Utils.findRequiredView(source, R.id.video_progress_container, "field 'videoProgressContainer'");
    target.webProgressTextView = Utils.findRequiredViewAsType(source, R.id.web_progress_text, "field 'webProgressTextView'", TextView.class);
    target.videoProgressTextView = Utils.findRequiredViewAsType(source, R.id.video_progress_text, "field 'videoProgressTextView'", TextView.class);
    // The button is only stored here. Its click handling is attached by the activity.
    target.startButton = Utils.findRequiredViewAsType(source, R.id.start_button, "field 'startButton'", Button.class);
  }

  /**
   * target is cleared first, so a second unbind throws. The view references are then dropped.
   */
  @Override
  @CallSuper
  public void unbind() {
    // The field is read into a local and nulled before the views are released. A second unbind
    // therefore sees null and throws at once.
    ConnectionTestActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling every view field lets the activity drop its references to the old view tree.
    target.videoStreamingContainer = null;
    target.videoStreamingMark = null;
    target.videoStreamingScore = null;
    target.webBrowsingContainer = null;
    target.webBrowsingMark = null;
    target.webBrowsingScore = null;
    target.webProgressView = null;
    target.videoProgressView = null;
    target.webProgressContainer = null;
    target.videoProgressContainer = null;
    target.webProgressTextView = null;
    target.videoProgressTextView = null;
    target.startButton = null;
  }
}
