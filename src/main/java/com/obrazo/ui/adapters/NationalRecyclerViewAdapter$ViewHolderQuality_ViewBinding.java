/*
 * Connects a quality-ranking row holder to the views in its row, and later disconnects them. After
 * the base binding has set the shared fields, the constructor fills the user-experience and price
 * arcs, two pre-paid and two post-paid label and bar pairs, the sample-size and time-period
 * labels, and the folded score arc. Unlike the price row, there is no third pre-paid or post-paid
 * pair. unbind nulls the same set of fields and then delegates to the base, which clears the
 * shared ones and rejects a repeated release.
 */
package com.obrazo.ui.adapters;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.internal.Utils;

import com.obrazo.R;
import com.obrazo.ui.widgets.ArcProgressBar;
import com.obrazo.ui.widgets.HorizontalProgressView;

public class NationalRecyclerViewAdapter$ViewHolderQuality_ViewBinding extends NationalRecyclerViewAdapter$ViewHolder_ViewBinding {
  /**
   * Hides the base binding's target. Each level keeps and clears its own reference to the same
   * holder.
   */
  public NationalRecyclerViewAdapter.ViewHolderQuality target;

  @UiThread
  public NationalRecyclerViewAdapter$ViewHolderQuality_ViewBinding(NationalRecyclerViewAdapter.ViewHolderQuality target,
      View source) {
    // The base lookups must happen first so every shared field is ready before the
    // quality-specific ones.
    super(target, source);

    this.target = target;

    // The user_experience id is stored here as operatorDescriptions1. The score row binds the same
    // id under the name userExperience, so each holder's binding line must match its own field
    // name.
    target.operatorDescriptions1 = Utils.findRequiredViewAsType(source, R.id.user_experience, "field 'operatorDescriptions1'", TextView.class);
    target.userExperienceRank = Utils.findRequiredViewAsType(source, R.id.user_experience_rank, "field 'userExperienceRank'", ArcProgressBar.class);
    target.overallPriceTextView = Utils.findRequiredViewAsType(source, R.id.overall_price_textView, "field 'overallPriceTextView'", TextView.class);
    target.priceRank = Utils.findRequiredViewAsType(source, R.id.price_rank, "field 'priceRank'", ArcProgressBar.class);
    target.prePaidTextView1 = Utils.findRequiredViewAsType(source, R.id.pre_paid_textView1, "field 'prePaidTextView1'", TextView.class);
    target.prePaidChart1 = Utils.findRequiredViewAsType(source, R.id.pre_paid_chart1, "field 'prePaidChart1'", HorizontalProgressView.class);
    target.prePaidTextView2 = Utils.findRequiredViewAsType(source, R.id.pre_paid_textView2, "field 'prePaidTextView2'", TextView.class);
    target.prePaidChart2 = Utils.findRequiredViewAsType(source, R.id.pre_paid_chart2, "field 'prePaidChart2'", HorizontalProgressView.class);
    target.postPaidTextView1 = Utils.findRequiredViewAsType(source, R.id.post_paid_textView1, "field 'postPaidTextView1'", TextView.class);
    target.postPaidChart1 = Utils.findRequiredViewAsType(source, R.id.post_paid_chart1, "field 'postPaidChart1'", HorizontalProgressView.class);
    target.postPaidTextView2 = Utils.findRequiredViewAsType(source, R.id.post_paid_textView2, "field 'postPaidTextView2'", TextView.class);
    target.postPaidChart2 = Utils.findRequiredViewAsType(source, R.id.post_paid_chart2, "field 'postPaidChart2'", HorizontalProgressView.class);
    // Both labels are required even though bind may hide them, so the quality layout must keep the
    // sample_size_textView and time_period_textView ids.
    target.sampleSizeTextView = Utils.findRequiredViewAsType(source, R.id.sample_size_textView, "field 'sampleSizeTextView'", TextView.class);
    target.timePeriodTextView = Utils.findRequiredViewAsType(source, R.id.time_period_textView, "field 'timePeriodTextView'", TextView.class);
    target.foldedOperatorScore = Utils.findRequiredViewAsType(source, R.id.folded_operator_score, "field 'foldedOperatorScore'", ArcProgressBar.class);
  }

  @Override
  public void unbind() {
    NationalRecyclerViewAdapter.ViewHolderQuality target = this.target;
    // A repeated unbind throws here before any field is touched.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.operatorDescriptions1 = null;
    target.userExperienceRank = null;
    target.overallPriceTextView = null;
    target.priceRank = null;
    target.prePaidTextView1 = null;
    target.prePaidChart1 = null;
    target.prePaidTextView2 = null;
    target.prePaidChart2 = null;
    target.postPaidTextView1 = null;
    target.postPaidChart1 = null;
    target.postPaidTextView2 = null;
    target.postPaidChart2 = null;
    target.sampleSizeTextView = null;
    target.timePeriodTextView = null;
    target.foldedOperatorScore = null;

    // Must stay last so the shared fields are cleared only after the quality fields.
    super.unbind();
  }
}
