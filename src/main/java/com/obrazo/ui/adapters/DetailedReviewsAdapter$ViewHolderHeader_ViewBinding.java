/*
 * Connects the header row's view fields to the views under a source view and later disconnects
 * them. The constructor looks up each of the twelve required views by id and stores it, cast to
 * the field's type, on the holder. Unbind clears the holder reference first and then nulls every
 * field, so the holder no longer keeps the views. A second unbind throws.
 */
package com.obrazo.ui.adapters;

import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obrazo.R;
import com.obrazo.ui.widgets.HorizontalProgressView;

public class DetailedReviewsAdapter$ViewHolderHeader_ViewBinding implements Unbinder {
  /**
   * Holds the bound header until unbind. Null means the bindings were already cleared.
   */
  public DetailedReviewsAdapter.ViewHolderHeader target;

  @UiThread
  public DetailedReviewsAdapter$ViewHolderHeader_ViewBinding(
      DetailedReviewsAdapter.ViewHolderHeader target, View source) {
    this.target = target;

    // The quoted text names the field in the error that is raised when a required view is missing.
    // The class argument is the type the found view is cast to.
    target.operatorRating = Utils.findRequiredViewAsType(source, R.id.operator_rating, "field 'operatorRating'", RatingBar.class);
    target.reviewsTotalTextView = Utils.findRequiredViewAsType(source, R.id.reviews_count, "field 'reviewsTotalTextView'", TextView.class);
    target.uxRating5TextView = Utils.findRequiredViewAsType(source, R.id.ux_rating_5_textView, "field 'uxRating5TextView'", TextView.class);
    target.uxRating4TextView = Utils.findRequiredViewAsType(source, R.id.ux_rating_4_textView, "field 'uxRating4TextView'", TextView.class);
    target.uxRating3TextView = Utils.findRequiredViewAsType(source, R.id.ux_rating_3_textView, "field 'uxRating3TextView'", TextView.class);
    target.uxRating2TextView = Utils.findRequiredViewAsType(source, R.id.ux_rating_2_textView, "field 'uxRating2TextView'", TextView.class);
    target.uxRating1TextView = Utils.findRequiredViewAsType(source, R.id.ux_rating_1_textView, "field 'uxRating1TextView'", TextView.class);
    // The five bars use the ids without the _textView suffix. Their count labels above use the
    // suffixed ids.
    target.progressView5 = Utils.findRequiredViewAsType(source, R.id.ux_rating_5, "field 'progressView5'", HorizontalProgressView.class);
    target.progressView4 = Utils.findRequiredViewAsType(source, R.id.ux_rating_4, "field 'progressView4'", HorizontalProgressView.class);
    target.progressView3 = Utils.findRequiredViewAsType(source, R.id.ux_rating_3, "field 'progressView3'", HorizontalProgressView.class);
    target.progressView2 = Utils.findRequiredViewAsType(source, R.id.ux_rating_2, "field 'progressView2'", HorizontalProgressView.class);
    target.progressView1 = Utils.findRequiredViewAsType(source, R.id.ux_rating_1, "field 'progressView1'", HorizontalProgressView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DetailedReviewsAdapter.ViewHolderHeader target = this.target;
    // Calling unbind twice fails loudly here instead of nulling an already cleared holder.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the reference before the fields means any later unbind reaches the check above.
    this.target = null;

    // Nulling each field releases the holder's hold on the inflated views.
    target.operatorRating = null;
    target.reviewsTotalTextView = null;
    target.uxRating5TextView = null;
    target.uxRating4TextView = null;
    target.uxRating3TextView = null;
    target.uxRating2TextView = null;
    target.uxRating1TextView = null;
    target.progressView5 = null;
    target.progressView4 = null;
    target.progressView3 = null;
    target.progressView2 = null;
    target.progressView1 = null;
  }
}
