/*
 * Attaches a ratings-ranking row holder to the views in its row, and detaches them on unbind. The
 * base binding runs first for the shared fields. Then five groups are looked up by their numbered
 * ids, each made of a name label, a progress bar and a value label. The folded and expanded star
 * bars and the folded score arc follow. unbind clears the same fields before the base clears its
 * own, and a repeated unbind is rejected with an exception.
 */
package com.obrazo.ui.adapters;

import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.internal.Utils;

import com.obrazo.R;
import com.obrazo.ui.widgets.ArcProgressBar;
import com.obrazo.ui.widgets.HorizontalProgressView;

public class NationalRecyclerViewAdapter$ViewHolderRatings_ViewBinding extends NationalRecyclerViewAdapter$ViewHolder_ViewBinding {
  /**
   * Hides the base binding's target. This copy is the one checked and nulled by the unbind below.
   */
  public NationalRecyclerViewAdapter.ViewHolderRatings target;

  @UiThread
  public NationalRecyclerViewAdapter$ViewHolderRatings_ViewBinding(NationalRecyclerViewAdapter.ViewHolderRatings target,
      View source) {
    // Shared fields are bound first, so the ratings-specific lookups below can assume the base is
    // already complete.
    super(target, source);

    this.target = target;

    target.nameTextView1 = Utils.findRequiredViewAsType(source, R.id.rating1_name_textView, "field 'nameTextView1'", TextView.class);
    // The rating1_imageView id must resolve to a HorizontalProgressView despite its name. A plain
    // ImageView under this id fails the type check when the holder is built. The same holds for
    // the other four numbered ids.
    target.userExperienceRank1 = Utils.findRequiredViewAsType(source, R.id.rating1_imageView, "field 'userExperienceRank1'", HorizontalProgressView.class);
    target.displayValueTextView1 = Utils.findRequiredViewAsType(source, R.id.rating1_value_textView, "field 'displayValueTextView1'", TextView.class);
    target.nameTextView2 = Utils.findRequiredViewAsType(source, R.id.rating2_name_textView, "field 'nameTextView2'", TextView.class);
    target.userExperienceRank2 = Utils.findRequiredViewAsType(source, R.id.rating2_imageView, "field 'userExperienceRank2'", HorizontalProgressView.class);
    target.displayValueTextView2 = Utils.findRequiredViewAsType(source, R.id.rating2_value_textView, "field 'displayValueTextView2'", TextView.class);
    target.nameTextView3 = Utils.findRequiredViewAsType(source, R.id.rating3_name_textView, "field 'nameTextView3'", TextView.class);
    target.userExperienceRank3 = Utils.findRequiredViewAsType(source, R.id.rating3_imageView, "field 'userExperienceRank3'", HorizontalProgressView.class);
    target.displayValueTextView3 = Utils.findRequiredViewAsType(source, R.id.rating3_value_textView, "field 'displayValueTextView3'", TextView.class);
    target.nameTextView4 = Utils.findRequiredViewAsType(source, R.id.rating4_name_textView, "field 'nameTextView4'", TextView.class);
    target.userExperienceRank4 = Utils.findRequiredViewAsType(source, R.id.rating4_imageView, "field 'userExperienceRank4'", HorizontalProgressView.class);
    target.displayValueTextView4 = Utils.findRequiredViewAsType(source, R.id.rating4_value_textView, "field 'displayValueTextView4'", TextView.class);
    target.nameTextView5 = Utils.findRequiredViewAsType(source, R.id.rating5_name_textView, "field 'nameTextView5'", TextView.class);
    target.userExperienceRank5 = Utils.findRequiredViewAsType(source, R.id.rating5_imageView, "field 'userExperienceRank5'", HorizontalProgressView.class);
    target.displayValueTextView5 = Utils.findRequiredViewAsType(source, R.id.rating5_value_textView, "field 'displayValueTextView5'", TextView.class);
    // Both star bars are required, because bind writes the same rating into each. The folded and
    // expanded parts of the layout must therefore each contain one.
    target.foldedOperatorRating = Utils.findRequiredViewAsType(source, R.id.folded_operator_rating, "field 'foldedOperatorRating'", RatingBar.class);
    target.expandedOperatorRating = Utils.findRequiredViewAsType(source, R.id.expanded_operator_rating, "field 'expandedOperatorRating'", RatingBar.class);
    // The folded score arc is bound even though bind keeps it INVISIBLE for ratings rows, so the
    // ratings layout must still define this id.
    target.foldedOperatorScore = Utils.findRequiredViewAsType(source, R.id.folded_operator_score, "field 'foldedOperatorScore'", ArcProgressBar.class);
  }

  @Override
  public void unbind() {
    NationalRecyclerViewAdapter.ViewHolderRatings target = this.target;
    // A second unbind finds target null and throws before touching any field.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.nameTextView1 = null;
    target.userExperienceRank1 = null;
    target.displayValueTextView1 = null;
    target.nameTextView2 = null;
    target.userExperienceRank2 = null;
    target.displayValueTextView2 = null;
    target.nameTextView3 = null;
    target.userExperienceRank3 = null;
    target.displayValueTextView3 = null;
    target.nameTextView4 = null;
    target.userExperienceRank4 = null;
    target.displayValueTextView4 = null;
    target.nameTextView5 = null;
    target.userExperienceRank5 = null;
    target.displayValueTextView5 = null;
    target.foldedOperatorRating = null;
    target.expandedOperatorRating = null;
    target.foldedOperatorScore = null;

    // The base unbind runs last and clears the shared fields with its own null check.
    super.unbind();
  }
}
