/*
 * Ties a score-ranking row holder to its row. Once the base binding has set the shared fields, the
 * constructor looks up the overall and folded arcs, the network-quality and price bars with their
 * value labels, and the user_experience label. unbind clears them before letting the base clear
 * the rest.
 */
package com.obrazo.ui.adapters;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.internal.Utils;

import com.obrazo.R;
import com.obrazo.ui.widgets.ArcProgressBar;
import com.obrazo.ui.widgets.HorizontalProgressView;

public class NationalRecyclerViewAdapter$ViewHolderScore_ViewBinding extends NationalRecyclerViewAdapter$ViewHolder_ViewBinding {
  /**
   * Hides the base binding's target. The unbind below checks and nulls this copy.
   */
  public NationalRecyclerViewAdapter.ViewHolderScore target;

  @UiThread
  public NationalRecyclerViewAdapter$ViewHolderScore_ViewBinding(NationalRecyclerViewAdapter.ViewHolderScore target,
      View source) {
    super(target, source);

    this.target = target;

    target.userExperienceRank = Utils.findRequiredViewAsType(source, R.id.user_experience_rank, "field 'userExperienceRank'", ArcProgressBar.class);
    target.userExperience = Utils.findRequiredViewAsType(source, R.id.user_experience, "field 'userExperience'", TextView.class);
    // Despite the imageView suffix, both bar ids must resolve to HorizontalProgressView. bind and
    // animate drive these views through setMax, setProgressColor and setProgress.
    target.networkQualityImageView = Utils.findRequiredViewAsType(source, R.id.network_quality_imageView, "field 'networkQualityImageView'", HorizontalProgressView.class);
    target.networkQualityScoreTextView = Utils.findRequiredViewAsType(source, R.id.network_quality_score_textView, "field 'networkQualityScoreTextView'", TextView.class);
    target.priceImageView = Utils.findRequiredViewAsType(source, R.id.price_imageView, "field 'priceImageView'", HorizontalProgressView.class);
    target.priceScoreTextView = Utils.findRequiredViewAsType(source, R.id.price_score_textView, "field 'priceScoreTextView'", TextView.class);
    target.foldedOperatorScore = Utils.findRequiredViewAsType(source, R.id.folded_operator_score, "field 'foldedOperatorScore'", ArcProgressBar.class);
  }

  @Override
  public void unbind() {
    NationalRecyclerViewAdapter.ViewHolderScore target = this.target;
    // Rejects a second unbind before any field is cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.userExperienceRank = null;
    target.userExperience = null;
    target.networkQualityImageView = null;
    target.networkQualityScoreTextView = null;
    target.priceImageView = null;
    target.priceScoreTextView = null;
    target.foldedOperatorScore = null;

    // Called last so the shared fields are released after the score-specific ones.
    super.unbind();
  }
}
