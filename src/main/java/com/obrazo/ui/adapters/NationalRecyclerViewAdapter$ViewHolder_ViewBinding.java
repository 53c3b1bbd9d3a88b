/*
 * Binds and releases the views that every ranking row shares: the expanded and folded containers,
 * the no-score label, arrow, operator names, rank numbers, trophy icons, details label, and the
 * rate and review buttons. The four row-specific bindings call this constructor before their own
 * lookups. They call this unbind after clearing their own fields.
 */
package com.obrazo.ui.adapters;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obrazo.R;

public class NationalRecyclerViewAdapter$ViewHolder_ViewBinding implements Unbinder {
  /**
   * Holds the holder while bound. A null value marks the binding as released, which the check in
   * unbind relies on.
   */
  public NationalRecyclerViewAdapter.ViewHolder target;

  @UiThread
  public NationalRecyclerViewAdapter$ViewHolder_ViewBinding(NationalRecyclerViewAdapter.ViewHolder target, View source) {
    this.target = target;

    // The two containers are looked up as plain views, because only their visibility and click
    // listeners are used.
    target.expandedContentView = Utils.findRequiredView(source, R.id.expanded_content, "field 'expandedContentView'");
    target.foldedContentView = Utils.findRequiredView(source, R.id.folded_content, "field 'foldedContentView'");
    target.noScore = Utils.findRequiredViewAsType(source, R.id.no_score, "field 'noScore'", TextView.class);
    target.foldedArrow = Utils.findRequiredViewAsType(source, R.id.folded_arrow, "field 'foldedArrow'", ImageView.class);
    target.expandedOperatorName = Utils.findRequiredViewAsType(source, R.id.expanded_operator_name, "field 'expandedOperatorName'", TextView.class);
    target.foldedOperatorName = Utils.findRequiredViewAsType(source, R.id.folded_operator_name, "field 'foldedOperatorName'", TextView.class);
    target.operatorDetails = Utils.findRequiredViewAsType(source, R.id.operator_details, "field 'operatorDetails'", TextView.class);
    target.expandedTrophy = Utils.findRequiredViewAsType(source, R.id.expanded_trophy_icon, "field 'expandedTrophy'", ImageView.class);
    target.foldedTrophy = Utils.findRequiredViewAsType(source, R.id.folded_trophy_icon, "field 'foldedTrophy'", ImageView.class);
    target.foldedOperatorNumber = Utils.findRequiredViewAsType(source, R.id.folded_operator_number, "field 'foldedOperatorNumber'", TextView.class);
    target.expandedOperatorNumber = Utils.findRequiredViewAsType(source, R.id.expanded_operator_number, "field 'expandedOperatorNumber'", TextView.class);
    // rate must be a Button, while review may be any view. The holder attaches click listeners to
    // both right after binding, so neither id may be missing.
    target.rate = Utils.findRequiredViewAsType(source, R.id.rate_btn, "field 'rate'", Button.class);
    target.review = Utils.findRequiredView(source, R.id.review_btn, "field 'review'");
  }

  @Override
  @CallSuper
  public void unbind() {
    NationalRecyclerViewAdapter.ViewHolder target = this.target;
    // Throws on a second release so a double unbind is reported rather than ignored.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.expandedContentView = null;
    target.foldedContentView = null;
    target.noScore = null;
    target.foldedArrow = null;
    target.expandedOperatorName = null;
    target.foldedOperatorName = null;
    target.operatorDetails = null;
    target.expandedTrophy = null;
    target.foldedTrophy = null;
    target.foldedOperatorNumber = null;
    target.expandedOperatorNumber = null;
    target.rate = null;
    target.review = null;
  }
}
