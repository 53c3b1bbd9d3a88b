/*
 * Connects a review row's five view fields to views found by id under a source view. Unbind drops
 * the holder reference and nulls those fields, and a second unbind throws.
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

public class DetailedReviewsAdapter$ViewHolder_ViewBinding implements Unbinder {
  /**
   * Holds the bound row until unbind. Null marks the bindings as cleared.
   */
  public DetailedReviewsAdapter.ViewHolder target;

  @UiThread
  public DetailedReviewsAdapter$ViewHolder_ViewBinding(DetailedReviewsAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // Each lookup requires the id and casts the view to the field's type. The quoted text names
    // the field if the view is missing.
    target.titleTextView = Utils.findRequiredViewAsType(source, R.id.title_textView, "field 'titleTextView'", TextView.class);
    target.reviewRating = Utils.findRequiredViewAsType(source, R.id.review_rating, "field 'reviewRating'", RatingBar.class);
    target.detailsTextView = Utils.findRequiredViewAsType(source, R.id.details_textView, "field 'detailsTextView'", TextView.class);
    target.authorTextView = Utils.findRequiredViewAsType(source, R.id.author_textView, "field 'authorTextView'", TextView.class);
    target.date = Utils.findRequiredViewAsType(source, R.id.date, "field 'date'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DetailedReviewsAdapter.ViewHolder target = this.target;
    // A repeated unbind throws instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields lets the holder release the row's views.
    target.titleTextView = null;
    target.reviewRating = null;
    target.detailsTextView = null;
    target.authorTextView = null;
    target.date = null;
  }
}
