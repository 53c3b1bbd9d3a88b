/*
 * Connects ReviewsActivity to its layout by finding the recycler view and the toolbar by id and
 * assigning them to the activity's fields. Clicks on the publish button go to onViewClicked. It
 * must be constructed after the layout is set, and unbind clears the fields and the listener,
 * throwing if called a second time.
 */
package com.obrazo.ui.activities;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obrazo.R;

public class ReviewsActivity_ViewBinding implements Unbinder {
  public ReviewsActivity target;

  public View publishBtnView;

  @UiThread
  public ReviewsActivity_ViewBinding(ReviewsActivity target) {
    // With no root given, the search starts at the decor view, covering the whole window content.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ReviewsActivity_ViewBinding(final ReviewsActivity target, View source) {
    this.target = target;

    View view;
    // Throws with the quoted field name if the id is missing or the view is not of the requested
    // type.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    view = Utils.findRequiredView(source, R.id.publishBtn, "method 'onViewClicked'");
    publishBtnView = view;
    // Debouncing ignores taps that follow each other closely, so a double tap rarely opens two
    // review screens.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ReviewsActivity target = this.target;
    // A second unbind throws because target was nulled by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.toolbar = null;

    // Removing the listener drops the anonymous class's hold on the activity.
    publishBtnView.setOnClickListener(null);
    publishBtnView = null;
  }
}
