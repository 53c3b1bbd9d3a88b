/*
 * Shows one operator's reviews as a list with a header row at adapter position 0 and one review
 * per later position. Adapter position p maps to review index p - 1, and the mutators keep that
 * offset. The header shows the operator's star rating, its review and rating counts, and five bars
 * for the share of each star bucket. A given header holder computes those bars only on its first
 * bind. The header reads the operator field, so it must be non-null by the time position 0 binds.
 */
package com.obrazo.ui.adapters;

import android.content.Context;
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
import com.obrazo.networking.beans.response.Data;
import com.obrazo.networking.beans.response.Operator;
import com.obrazo.networking.beans.response.UxRatings;
import com.obrazo.ui.widgets.HorizontalProgressView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DetailedReviewsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The review at index i is drawn at adapter position i + 1.
     */
    public List<Data> reviews = new ArrayList<>();
    /**
     * The header reads reviews.total, uxRatings and the rating fields from this operator on every
     * bind.
     */
    public Operator operator;

    public DetailedReviewsAdapter(Operator operator) {
        this.operator = operator;
    }

    public void addOperator(Operator operator) {
        this.operator = operator;
        // Appends the operator's reviews to the ones already held rather than replacing them.
        // Calling this twice with the same operator lists its reviews twice.
        reviews.addAll(operator.reviews.data);

        notifyDataSetChanged();
    }

    public void addReviews(List<Data> data) {
        int pos = reviews.size();
        reviews.addAll(data);
        // The header shifts every review down by one. With 3 reviews held and 2 added, the new
        // rows sit at positions 4 and 5, so the range starts at pos + 1.
        notifyItemRangeInserted(pos + 1, data.size());
    }

    public void clear() {
        reviews.clear();
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Any holder that is not a review row is treated as the header.
        if (holder instanceof ViewHolder) {
            ViewHolder itemHolder = (ViewHolder) holder;
            // position - 1 skips the header row
            Data review = reviews.get(position - 1);
            itemHolder.titleTextView.setText(review.title);
            itemHolder.reviewRating.setRating(review.uxRating);
            itemHolder.detailsTextView.setText(review.details);
            itemHolder.authorTextView.setText(review.author);

            // Timestamps are read as year-month-day with hours, minutes and seconds. The English
            // locale keeps parsing independent of the device's locale.
            SimpleDateFormat parseFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);

            Date createdAt = null;
            try {
                createdAt = review.createdAt == null ? null : parseFormat.parse(review.createdAt);
            } catch (ParseException e) {
                // On a parse failure the trace is printed and createdAt stays null.
                e.printStackTrace();
            }
            // The displayed month abbreviation follows the device locale.
            SimpleDateFormat displayFormat = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault());

            // A missing or unreadable date leaves the row's date empty.
            String convertedDate = createdAt == null ? "" : displayFormat.format(createdAt);
            itemHolder.date.setText(convertedDate);
        } else {
            ViewHolderHeader header = (ViewHolderHeader) holder;
            Context ctx = header.itemView.getContext();

            // Both counts are formatted through string resources and joined with a single space.
            header.reviewsTotalTextView.setText(
                    ctx.getString(R.string.n_reviews, operator.reviews.total)
                            + " " + ctx.getString(R.string.n_ratings, operator.uxRatings.total()));

            // Takes the whole-star part of ratingFloat and adds half a star per halfStar unit. For
            // example, 3.7 with halfStar 1 shows 3 + 0.5 = 3.5 stars.
            header.operatorRating.setRating(
                    ((int) operator.ratingFloat) + (0.5f * operator.halfStar));
            // The bars are filled once per header holder. Later binds of the same holder,
            // including binds after addOperator swaps the operator, keep the earlier bars.
            if (!header.ratingsBound) {
                header.ratingsBound = true;
                UxRatings ratings = operator.uxRatings;
                // Sums all five star buckets; each bar below is that bucket's share of this sum. With
                // no ratings at all the sum counts as 1, so every share is 0 instead of NaN.
                int total = Math.max(1, (ratings._1 + ratings._2 + ratings._3 + ratings._4) + ratings._5);
                // The label shows the share truncated to a whole percent. For example, 7 five-star
                // ratings out of 40 give 0.175, which is labelled "17%".
                float share = 1.0f * ratings._5 / total;
                header.progressView5.setProgressText(String.format("%d%%", (int) (share * 100)));
                // Only the bar's length is clamped, not its label. A share below 0.10 is drawn at
                // 0.10, a share from 0.10 up to just under 0.15 is drawn at 0.15, and larger
                // shares are drawn as they are. For example, 2 of 40 shows "5%" on a bar of length
                // 0.1.
                share = share >= 0.1f && share < 0.15f ? 0.15f : share < 0.1f ? 0.1f : share;
                header.progressView5.setProgress(share);
                header.uxRating5TextView.setText(String.valueOf(ratings._5));

                // The remaining buckets repeat the same label, clamp and count steps, using the
                // same total.
                share = 1.0f * operator.uxRatings._4 / total;
                header.progressView4.setProgressText(String.format("%d%%", (int) (share * 100)));
                share = share >= 0.1f && share < 0.15f ? 0.15f : share < 0.1f ? 0.1f : share;
                header.progressView4.setProgress(share);
                header.uxRating4TextView.setText(String.valueOf(ratings._4));

                share = 1.0f * operator.uxRatings._3 / total;
                header.progressView3.setProgressText(String.format("%d%%", (int) (share * 100)));
                share = share >= 0.1f && share < 0.15f ? 0.15f : share < 0.1f ? 0.1f : share;
                header.progressView3.setProgress(share);
                header.uxRating3TextView.setText(String.valueOf(ratings._3));

                share = 1.0f * operator.uxRatings._2 / total;
                header.progressView2.setProgressText(String.format("%d%%", (int) (share * 100)));
                share = share >= 0.1f && share < 0.15f ? 0.15f : share < 0.1f ? 0.1f : share;
                header.progressView2.setProgress(share);
                header.uxRating2TextView.setText(String.valueOf(ratings._2));

                share = 1.0f * operator.uxRatings._1 / total;
                header.progressView1.setProgressText(String.format("%d%%", (int) (share * 100)));
                share = share >= 0.1f && share < 0.15f ? 0.15f : share < 0.1f ? 0.1f : share;
                header.progressView1.setProgress(share);
                header.uxRating1TextView.setText(String.valueOf(ratings._1));
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Type 1, which every position but 0 returns, inflates a review row. Any other type
        // inflates the header.
        if (viewType == 1) {
            View view =
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.item_review_detailed, parent, false);
            return new ViewHolder(view);
        } else {
            View view =
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.item_review_detailed_header, parent, false);
            return new ViewHolderHeader(view);
        }
    }

    @Override
    public int getItemCount() {
        //  Add header
        return reviews != null ? reviews.size() + 1 : 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 is the header.
        if (position == 0) {
            return 0;
        } else {
            return 1;
        }
    }

    /**
     * The annotated fields are filled by ButterKnife.bind in the constructor.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.title_textView)
        public TextView titleTextView;
        @BindView(R.id.review_rating)
        public RatingBar reviewRating;
        @BindView(R.id.details_textView)
        public TextView detailsTextView;
        @BindView(R.id.author_textView)
        public TextView authorTextView;
        @BindView(R.id.date)
        public TextView date;

        public ViewHolder(View view) {
            super(view);

            ButterKnife.bind(this, view);
        }
    }


    public static class ViewHolderHeader extends RecyclerView.ViewHolder {

        @BindView(R.id.operator_rating)
        public RatingBar operatorRating;
        @BindView(R.id.reviews_count)
        public TextView reviewsTotalTextView;

        @BindView(R.id.ux_rating_5_textView)
        public TextView uxRating5TextView;
        @BindView(R.id.ux_rating_4_textView)
        public TextView uxRating4TextView;
        @BindView(R.id.ux_rating_3_textView)
        public TextView uxRating3TextView;
        @BindView(R.id.ux_rating_2_textView)
        public TextView uxRating2TextView;
        @BindView(R.id.ux_rating_1_textView)
        public TextView uxRating1TextView;

        @BindView(R.id.ux_rating_5)
        public HorizontalProgressView progressView5;
        @BindView(R.id.ux_rating_4)
        public HorizontalProgressView progressView4;
        @BindView(R.id.ux_rating_3)
        public HorizontalProgressView progressView3;
        @BindView(R.id.ux_rating_2)
        public HorizontalProgressView progressView2;
        @BindView(R.id.ux_rating_1)
        public HorizontalProgressView progressView1;

        /**
         * Set after this holder's rating bars are first filled, so later binds skip that work.
         */
        public boolean ratingsBound;

        public final View itemView;


        public ViewHolderHeader(View view) {
            super(view);

            this.itemView = view;

            // Binding runs after itemView is assigned, so both are set once construction ends.
            ButterKnife.bind(this, view);
        }
    }

}
