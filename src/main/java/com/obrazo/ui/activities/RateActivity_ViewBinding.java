/*
 * Connects a RateActivity to its layout. It looks up the toolbar, three text view and rating bar
 * pairs, and the progress bar by id, and stores them in the activity's fields. Clicks on the
 * publish button are sent to the activity's publish method. The constructor needs the activity's
 * layout to be set already, and unbind undoes the wiring and may be called only once.
 */
package com.obrazo.ui.activities;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obrazo.R;

public class RateActivity_ViewBinding implements Unbinder {
  /**
   * Kept so unbind can clear the activity's fields; null after unbinding marks the binding as
   * released.
   */
  public RateActivity target;

  /**
   * Kept so unbind can remove its click listener.
   */
  public View publishBtnView;

  @UiThread
  public RateActivity_ViewBinding(RateActivity target) {
    // With no root given, views are searched from the window's decor view, which covers all
    // content the activity has set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public RateActivity_ViewBinding(final RateActivity target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws if the id is missing or the view has another type, and the
    // quoted text names the field in that error.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.textView = Utils.findRequiredViewAsType(source, R.id.textView, "field 'textView'", TextView.class);
    target.ratingBar = Utils.findRequiredViewAsType(source, R.id.ratingBar, "field 'ratingBar'", RatingBar.class);
    target.textView2 = Utils.findRequiredViewAsType(source, R.id.textView2, "field 'textView2'", TextView.class);
    target.ratingBar2 = Utils.findRequiredViewAsType(source, R.id.ratingBar2, "field 'ratingBar2'", RatingBar.class);
    target.textView3 = Utils.findRequiredViewAsType(source, R.id.textView3, "field 'textView3'", TextView.class);
    target.ratingBar3 = Utils.findRequiredViewAsType(source, R.id.ratingBar3, "field 'ratingBar3'", RatingBar.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
    view = Utils.findRequiredView(source, R.id.publishBtn, "method 'publish'");
    publishBtnView = view;
    // The debouncing listener ignores taps that arrive in quick succession, so a fast double tap
    // is far less likely to publish twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.publish();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    RateActivity target = this.target;
    // A second call throws here because target was already cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.textView = null;
    target.ratingBar = null;
    target.textView2 = null;
    target.ratingBar2 = null;
    target.textView3 = null;
    target.ratingBar3 = null;
    target.progressBar = null;

    // Removing the listener drops the anonymous class's reference to the activity.
    publishBtnView.setOnClickListener(null);
    publishBtnView = null;
  }
}
