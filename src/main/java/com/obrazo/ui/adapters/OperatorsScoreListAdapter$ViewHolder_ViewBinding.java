/*
 * Connects an operator row's name, rating, count label and separator to views found by id under a
 * source view. Unbind drops the holder reference and nulls those fields, and a second unbind
 * throws.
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

public class OperatorsScoreListAdapter$ViewHolder_ViewBinding implements Unbinder {
  /**
   * Holds the bound row until unbind. Null marks the bindings as cleared.
   */
  public OperatorsScoreListAdapter.ViewHolder target;

  @UiThread
  public OperatorsScoreListAdapter$ViewHolder_ViewBinding(OperatorsScoreListAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.operatorName = Utils.findRequiredViewAsType(source, R.id.operator_name, "field 'operatorName'", TextView.class);
    target.operatorRating = Utils.findRequiredViewAsType(source, R.id.operator_rating, "field 'operatorRating'", RatingBar.class);
    target.reviewsCountTextView = Utils.findRequiredViewAsType(source, R.id.reviews_count_textView, "field 'reviewsCountTextView'", TextView.class);
    // The separator is fetched as a plain View with no cast, because only its visibility is
    // changed.
    target.separatorView = Utils.findRequiredView(source, R.id.separator, "field 'separatorView'");
  }

  @Override
  @CallSuper
  public void unbind() {
    OperatorsScoreListAdapter.ViewHolder target = this.target;
    // A repeated unbind throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling each field releases the row's views.
    target.operatorName = null;
    target.operatorRating = null;
    target.reviewsCountTextView = null;
    target.separatorView = null;
  }
}
