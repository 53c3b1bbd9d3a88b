/*
 * Connects SendReviewActivity to its layout. Nine views are found by id and stored in the
 * activity's fields. Two buttons get click listeners: the publish button calls publish and the
 * view with id button calls onOkClicked. The constructor needs the layout to be set already, and
 * unbind clears every field and both listeners and may run only once.
 */
package com.obrazo.ui.activities;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obrazo.R;
import com.google.android.material.textfield.TextInputLayout;

public class SendReviewActivity_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind; null afterwards marks the binding as released.
   */
  public SendReviewActivity target;

  /**
   * Kept so unbind can remove the publish button's listener.
   */
  public View publishBtnView;

  /**
   * Kept in the same way so unbind can remove the second button's listener.
   */
  public View okButtonView;

  @UiThread
  public SendReviewActivity_ViewBinding(SendReviewActivity target) {
    // With no root given, the search starts at the window's decor view, covering all content the
    // activity has set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SendReviewActivity_ViewBinding(final SendReviewActivity target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws with the quoted field name when the id is missing or the view
    // has another type.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.reviewDescription = Utils.findRequiredViewAsType(source, R.id.review_description, "field 'reviewDescription'", TextView.class);
    target.titleInputLayout = Utils.findRequiredViewAsType(source, R.id.titleInputLayout, "field 'titleInputLayout'", TextInputLayout.class);
    target.commentsInputLayout = Utils.findRequiredViewAsType(source, R.id.commentsInputLayout, "field 'commentsInputLayout'", TextInputLayout.class);
    target.nameInputLayout = Utils.findRequiredViewAsType(source, R.id.nameInputLayout, "field 'nameInputLayout'", TextInputLayout.class);
    target.ratingBar = Utils.findRequiredViewAsType(source, R.id.ratingBar, "field 'ratingBar'", RatingBar.class);
    target.reviewRate = Utils.findRequiredViewAsType(source, R.id.reviewRate, "field 'reviewRate'", TextView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
    target.reviewAdded = Utils.findRequiredViewAsType(source, R.id.review_added, "field 'reviewAdded'", ConstraintLayout.class);
    view = Utils.findRequiredView(source, R.id.publishBtn, "method 'publish'");
    publishBtnView = view;
    // Debouncing ignores taps in quick succession, which limits double submissions from a fast
    // double tap, since the button stays enabled while the request runs.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.publish();
      }
    });
    // Reuses the local view variable; the second button's reference is kept separately in
    // okButtonView for unbinding.
    view = Utils.findRequiredView(source, R.id.button, "method 'onOkClicked'");
    okButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOkClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SendReviewActivity target = this.target;
    // A second unbind throws because target was already nulled by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.reviewDescription = null;
    target.titleInputLayout = null;
    target.commentsInputLayout = null;
    target.nameInputLayout = null;
    target.ratingBar = null;
    target.reviewRate = null;
    target.progressBar = null;
    target.reviewAdded = null;

    // Removing both listeners drops the anonymous classes' references to the activity.
    publishBtnView.setOnClickListener(null);
    publishBtnView = null;
    okButtonView.setOnClickListener(null);
    okButtonView = null;
  }
}
