/*
 * Connects a price-ranking row holder to the views in its row, and later releases them. The
 * constructor first lets the base binding fill the fields that every ranking row shares. It then
 * looks up the price arc, the folded score arc, and three pre-paid and three post-paid label and
 * bar pairs by id. unbind clears these fields and then hands over to the base binding, so the
 * subclass work must come before the base work, and a binding can be released only once.
 */
package com.obrazo.ui.adapters;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.internal.Utils;

import com.obrazo.R;
import com.obrazo.ui.widgets.ArcProgressBar;
import com.obrazo.ui.widgets.HorizontalProgressView;

/**
 * Declares its own target field, which hides the base binding's field of the same name. Each level
 * checks and clears its own copy.
 */
public class NationalRecyclerViewAdapter$ViewHolderPrice_ViewBinding extends NationalRecyclerViewAdapter$ViewHolder_ViewBinding {
  public NationalRecyclerViewAdapter.ViewHolderPrice target;

  @UiThread
  public NationalRecyclerViewAdapter$ViewHolderPrice_ViewBinding(NationalRecyclerViewAdapter.ViewHolderPrice target,
      View source) {
    // Runs first so the shared header, container and button fields are set before the
    // price-specific ones.
    super(target, source);

    this.target = target;

    // Each lookup fails with an error naming the quoted field if the id is missing from the row or
    // the view is not of the requested class. A layout edit that drops or retypes one of these ids
    // therefore breaks construction of the holder.
    target.priceRank = Utils.findRequiredViewAsType(source, R.id.price_rank, "field 'priceRank'", ArcProgressBar.class);
    target.prePaidTextView1 = Utils.findRequiredViewAsType(source, R.id.pre_paid_textView1, "field 'prePaidTextView1'", TextView.class);
    target.prePaidChart1 = Utils.findRequiredViewAsType(source, R.id.pre_paid_chart1, "field 'prePaidChart1'", HorizontalProgressView.class);
    target.prePaidTextView2 = Utils.findRequiredViewAsType(source, R.id.pre_paid_textView2, "field 'prePaidTextView2'", TextView.class);
    target.prePaidChart2 = Utils.findRequiredViewAsType(source, R.id.pre_paid_chart2, "field 'prePaidChart2'", HorizontalProgressView.class);
    target.prePaidTextView3 = Utils.findRequiredViewAsType(source, R.id.pre_paid_textView3, "field 'prePaidTextView3'", TextView.class);
    target.prePaidChart3 = Utils.findRequiredViewAsType(source, R.id.pre_paid_chart3, "field 'prePaidChart3'", HorizontalProgressView.class);
    target.postPaidTextView1 = Utils.findRequiredViewAsType(source, R.id.post_paid_textView1, "field 'postPaidTextView1'", TextView.class);
    target.postPaidChart1 = Utils.findRequiredViewAsType(source, R.id.post_paid_chart1, "field 'postPaidChart1'", HorizontalProgressView.class);
    target.postPaidTextView2 = Utils.findRequiredViewAsType(source, R.id.post_paid_textView2, "field 'postPaidTextView2'", TextView.class);
    target.postPaidChart2 = Utils.findRequiredViewAsType(source, R.id.post_paid_chart2, "field 'postPaidChart2'", HorizontalProgressView.class);
    target.postPaidTextView3 = Utils.findRequiredViewAsType(source, R.id.post_paid_textView3, "field 'postPaidTextView3'", TextView.class);
    target.postPaidChart3 = Utils.findRequiredViewAsType(source, R.id.post_paid_chart3, "field 'postPaidChart3'", HorizontalProgressView.class);
    target.foldedOperatorScore = Utils.findRequiredViewAsType(source, R.id.folded_operator_score, "field 'foldedOperatorScore'", ArcProgressBar.class);
  }

  @Override
  public void unbind() {
    NationalRecyclerViewAdapter.ViewHolderPrice target = this.target;
    // A second call finds target already null and throws instead of silently doing nothing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.priceRank = null;
    target.prePaidTextView1 = null;
    target.prePaidChart1 = null;
    target.prePaidTextView2 = null;
    target.prePaidChart2 = null;
    target.prePaidTextView3 = null;
    target.prePaidChart3 = null;
    target.postPaidTextView1 = null;
    target.postPaidChart1 = null;
    target.postPaidTextView2 = null;
    target.postPaidChart2 = null;
    target.postPaidTextView3 = null;
    target.postPaidChart3 = null;
    target.foldedOperatorScore = null;

    // Must stay last, because the base unbind clears the shared fields and runs its own
    // already-cleared check on its own target.
    super.unbind();
  }
}
