/*
 * Lists operators with their name, star rating and review and rating counts. Tapping a row goes
 * through openReviews: a listener, when set, receives the operator, and otherwise ReviewsActivity
 * is started with the operator under the "operator" extra. The separator line is hidden on the
 * last row only. The list may be null after setOperators, and both getItemCount and clear handle
 * that.
 */
package com.obrazo.ui.adapters;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.obrazo.R;
import com.obrazo.networking.beans.response.Operator;
import com.obrazo.ui.activities.ReviewsActivity;

import java.util.ArrayList;
import java.util.List;

public class OperatorsScoreListAdapter extends RecyclerView.Adapter<OperatorsScoreListAdapter.ViewHolder> {

    /**
     * Replaced by reference in setOperators, so it may become the caller's list or null.
     */
    public List<Operator> operators = new ArrayList<>();

    /**
     * Optional. When it is null, a tap falls back to starting ReviewsActivity.
     */
    public Listener listener;

    public interface Listener {
        void onOperatorSelected(Operator operator);
    }

    public OperatorsScoreListAdapter() {
    }

    public OperatorsScoreListAdapter(Listener listener) {
        this.listener = listener;
    }

    /**
     * Empties the current list in place; after setOperators that is the caller's own list. A null
     * list, set by setOperators, already has zero rows.
     */
    public void clear() {
        if (operators != null) {
            operators.clear();
        }
        notifyDataSetChanged();
    }

    public void setOperators(List<Operator> operators) {
        // Stores the caller's list itself, not a copy. Null is accepted and shows zero rows.
        this.operators = operators;

        notifyDataSetChanged();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.operator_name)
        public TextView operatorName;
        @BindView(R.id.operator_rating)
        public RatingBar operatorRating;
        @BindView(R.id.reviews_count_textView)
        public TextView reviewsCountTextView;
        @BindView(R.id.separator)
        public View separatorView;

        public View itemView;

        public ViewHolder(View view) {
            super(view);

            itemView = view;

            ButterKnife.bind(this, view);
        }
    }

    private void openReviews(Operator operator, Context ctx, View view) {
        Listener listener = this.listener;
        // A listener takes the tap in place of starting the activity. The return keeps both from
        // happening.
        if (listener != null) {
            listener.onOperatorSelected(operator);
            return;
        }
        Intent intent = new Intent(ctx, ReviewsActivity.class);
        Bundle extras = new Bundle();
        // The operator travels as a Parcelable under the key "operator", which the receiving
        // screen must read back with the same key.
        extras.putParcelable("operator", operator);
        intent.putExtras(extras);
        ctx.startActivity(intent);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        Context ctx = holder.itemView.getContext();

        final Operator operator = operators.get(position);
        holder.operatorName.setText(operator.name);
        // Whole stars from ratingFloat plus half a star per halfStar unit. For example, 4.2 with
        // halfStar 0 shows 4 stars.
        holder.operatorRating.setRating(((int) operator.ratingFloat) + (0.5f * operator.halfStar));
        holder.reviewsCountTextView.setText(ctx.getString(R.string.n_reviews, operator.reviews.total) + " "
                + ctx.getString(R.string.n_ratings, operator.uxRatings.total()));
        // Recycled holders carry over their old visibility. Both branches set it, so only the last
        // row loses its separator.
        if (position == getItemCount() - 1) {
            holder.separatorView.setVisibility(View.GONE);
        } else {
            holder.separatorView.setVisibility(View.VISIBLE);
        }
        // The click handler is set on every bind, so a recycled row opens the operator it
        // currently shows.
        holder.itemView.setOnClickListener(view -> openReviews(operator, ctx, view));
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view =
                LayoutInflater.from(parent.getContext()).inflate(R.layout.item_review, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return operators == null ? 0 : operators.size();
    }


}
