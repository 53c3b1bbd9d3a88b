/*
 * Shows national rankings of mobile operators in four modes (score, quality, ratings and price),
 * each with its own row layout and holder type. setNational stores the data, records the first
 * operator of each list as the best one and empties the holder caches. setRankingType picks which
 * list getItemCount and getItemView read. getItemView inflates and fully binds a row the first
 * time a position is requested in the current mode, caches it, and on later requests only
 * reapplies its charts through animate. Tapping a row swaps its folded and expanded content, and
 * the rate and review buttons open other screens carrying the row's operator name and id.
 */
package com.obrazo.ui.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.obrazo.R;
import com.obrazo.networking.beans.response.National;
import com.obrazo.networking.beans.response.Operator;
import com.obrazo.networking.beans.response.Score;
import com.obrazo.ui.activities.RateActivity;
import com.obrazo.ui.activities.SendReviewActivity;
import com.obrazo.ui.widgets.ArcProgressBar;
import com.obrazo.ui.widgets.HorizontalProgressView;
import com.obrazo.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Not itself a RecyclerView.Adapter: callers drive it through getItemCount and getItemView. It
 * keeps its own per-mode holder caches instead of recycling rows.
 */
public class NationalRecyclerViewAdapter {

    /**
     * Intent extra keys under which the rate and review buttons pass the row's operator name and
     * id to the screens they start.
     */
    public static final String OPERATOR_NAME = "OPERATOR_NAME";
    public static final String OPERATOR_ID = "OPERATOR_ID";

    /**
     * One cache per ranking mode, indexed by row position. getItemView fills them on first
     * request, and setNational empties all four when new data arrives.
     */
    public List<ViewHolderScore> scoreHolders = new ArrayList<>();
    public List<ViewHolderQuality> qualityHolders = new ArrayList<>();
    public List<ViewHolderRatings> ratingsHolders = new ArrayList<>();
    public List<ViewHolderPrice> priceHolders = new ArrayList<>();

    /**
     * Selects both the list of national that rows come from and the holder type and layout used
     * for them.
     */
    public enum RankingType {
        SCORE, QUALITY, RATINGS, PRICE
    }

    /**
     * Holds the four operator lists. It stays null until setNational, and getItemCount reports 0
     * while it is null.
     */
    public National national;
    /**
     * Starts on SCORE. Changing it does not touch the caches, so each mode keeps the rows it has
     * already built.
     */
    public RankingType currentRankingType = RankingType.SCORE;
    /**
     * Set by setNational to the first entry of each list. bind compares each row's
     * mobileOperatorId with these to decide whether to show the best-in-country line.
     */
    public Operator bestExperienceOperator;
    public Operator bestQualityOperator;
    public Operator bestRatingOperator;
    public Operator bestPriceOperator;

    /**
     * Shows the expanded content in place of the folded one, then reapplies the row's chart values
     * through animate for the same holder and position.
     */
    private void expandScoreItem(ViewHolderScore holder, RecyclerView.ViewHolder resHolder, int position, View view) {
        holder.foldedContentView.setVisibility(View.GONE);
        holder.expandedContentView.setVisibility(View.VISIBLE);
        animate(resHolder, position);
    }

    /**
     * Reverse of the expand step: hides the expanded content, shows the folded one, then reapplies
     * the charts through animate.
     */
    private void collapseScoreItem(ViewHolderScore holder, RecyclerView.ViewHolder resHolder, int position, View view) {
        holder.expandedContentView.setVisibility(View.GONE);
        holder.foldedContentView.setVisibility(View.VISIBLE);
        animate(resHolder, position);
    }

    /**
     * Same swap as the score row, reached from the quality rows' folded-content click listener set
     * in bind.
     */
    private void expandQualityItem(ViewHolderQuality holder, RecyclerView.ViewHolder resHolder, int position, View view) {
        holder.foldedContentView.setVisibility(View.GONE);
        holder.expandedContentView.setVisibility(View.VISIBLE);
        animate(resHolder, position);
    }

    /**
     * Shows the folded view before hiding the expanded one. The end state is the same as
     * collapseScoreItem's.
     */
    private void collapseQualityItem(ViewHolderQuality holder, RecyclerView.ViewHolder resHolder, int position, View view) {
        holder.foldedContentView.setVisibility(View.VISIBLE);
        holder.expandedContentView.setVisibility(View.GONE);
        animate(resHolder, position);
    }

    /**
     * Expand step for ratings rows. Its animate call refreshes the five bars but not the value
     * labels.
     */
    private void expandRatingsItem(ViewHolderRatings holder, RecyclerView.ViewHolder resHolder, int position, View view) {
        holder.foldedContentView.setVisibility(View.GONE);
        holder.expandedContentView.setVisibility(View.VISIBLE);
        animate(resHolder, position);
    }

    private void collapseRatingsItem(ViewHolderRatings holder, RecyclerView.ViewHolder resHolder, int position, View view) {
        holder.foldedContentView.setVisibility(View.VISIBLE);
        holder.expandedContentView.setVisibility(View.GONE);
        animate(resHolder, position);
    }

    /**
     * Expand step for price rows. Its animate call reapplies both price arcs and all six bars.
     */
    private void expandPriceItem(ViewHolderPrice holder, RecyclerView.ViewHolder resHolder, int position, View view) {
        holder.foldedContentView.setVisibility(View.GONE);
        holder.expandedContentView.setVisibility(View.VISIBLE);
        animate(resHolder, position);
    }

    private void collapsePriceItem(ViewHolderPrice holder, RecyclerView.ViewHolder resHolder, int position, View view) {
        holder.foldedContentView.setVisibility(View.VISIBLE);
        holder.expandedContentView.setVisibility(View.GONE);
        animate(resHolder, position);
    }

    /**
     * Reapplies the chart values of an already bound row without touching names, trophies, labels
     * or click listeners. getItemView calls it for cached rows, and the expand and collapse
     * helpers call it after each swap. The branch is chosen by holder type, and position indexes
     * the list of the matching mode, so the holder must come from that mode's cache. Every arc and
     * bar gets a maximum of 10 before its colour and value are set. The ratings, quality and price
     * branches return early for rows that bind left in the no-score state.
     */
    public void animate(@NonNull final RecyclerView.ViewHolder resHolder, int position) {

        if (resHolder instanceof ViewHolderScore) {

            ViewHolderScore holder = (ViewHolderScore) resHolder;

            Operator operator = national.experience.operators.get(position);

            // Index 2 feeds both arcs, index 0 the network-quality bar and label, and index 1 the
            // price bar and label. bind uses the same mapping, so the two must change together.
            Score scoreObject = operator.scores.get(2);

            holder.userExperienceRank.setMaxValues(10f);
            // Color.parseColor throws IllegalArgumentException for a colour string it cannot
            // parse, and Float.parseFloat throws NumberFormatException for non-numeric text. A
            // malformed score therefore aborts the refresh at that point.
            holder.userExperienceRank.setArcColor(Color.parseColor(scoreObject.color));
            holder.userExperienceRank.setCurrentValues(Float.parseFloat(scoreObject.value));
            holder.foldedOperatorScore.setMaxValues(10f);
            holder.foldedOperatorScore.setArcColor(Color.parseColor(scoreObject.color));
            holder.foldedOperatorScore.setCurrentValues(Float.parseFloat(scoreObject.value));

            scoreObject = operator.scores.get(0);

            holder.networkQualityImageView.setMax(10f);
            holder.networkQualityImageView.setProgressColor(Color.parseColor(scoreObject.color));
            holder.networkQualityImageView.setProgress(Float.parseFloat(scoreObject.value));
            holder.networkQualityScoreTextView.setText(scoreObject.value);

            scoreObject = operator.scores.get(1);

            holder.priceImageView.setMax(10f);
            holder.priceImageView.setProgressColor(Color.parseColor(scoreObject.color));
            holder.priceImageView.setProgress(Float.parseFloat(scoreObject.value));
            holder.priceScoreTextView.setText(scoreObject.value);

        } else if (resHolder instanceof ViewHolderQuality) {

            ViewHolderQuality holder = (ViewHolderQuality) resHolder;

            // The quality list has its own order, so the folded arc comes from the experience-list
            // entry with the same mobileOperatorId, not from this position in the experience list.
            Operator operator = national.quality.operators.get(position);
            Score experienceScore = null;

            // Linear search that stops at the first id match. With no match, experienceScore stays
            // null and the whole refresh is skipped.
            for (Operator experienceOperator : national.experience.operators) {
                if (experienceOperator.mobileOperatorId == operator.mobileOperatorId) {
                    experienceScore = experienceOperator.scores.get(0);
                    break;
                }
            }

            if (experienceScore != null) {

                // operators without a score are left unchanged
                if (Double.parseDouble(experienceScore.value) <= 0) {
                    return;
                }

                holder.expandedOperatorName.setText(operator.mobileOperator);

                // Index 0 feeds the user-experience arc and index 3 the price arc. Indexes 1 and 2
                // feed the pre-paid bars and 4 and 5 the post-paid bars, while indexes 6 and 7 are
                // read only by bind.
                Score scoreObject = operator.scores.get(0);

                Score priceScore = operator.scores.get(3);

                holder.foldedOperatorScore.setMaxValues(10f);
                holder.foldedOperatorScore.setArcColor(Color.parseColor(experienceScore.color));
                holder.foldedOperatorScore.setCurrentValues(Float.parseFloat(experienceScore.value));

                holder.userExperienceRank.setMaxValues(10f);
                holder.userExperienceRank.setArcColor(Color.parseColor(scoreObject.color));
                holder.userExperienceRank.setCurrentValues(Float.parseFloat(scoreObject.value));

                holder.priceRank.setMaxValues(10f);
                holder.priceRank.setArcColor(Color.parseColor(priceScore.color));
                holder.priceRank.setCurrentValues(Float.parseFloat(priceScore.value));

                scoreObject = operator.scores.get(1);
                holder.prePaidChart1.setMax(10f);
                holder.prePaidChart1.setProgressColor(Color.parseColor(scoreObject.color));
                holder.prePaidChart1.setProgress(Float.parseFloat(scoreObject.value));

                scoreObject = operator.scores.get(2);
                holder.prePaidChart2.setMax(10f);
                holder.prePaidChart2.setProgressColor(Color.parseColor(scoreObject.color));
                holder.prePaidChart2.setProgress(Float.parseFloat(scoreObject.value));

                scoreObject = operator.scores.get(4);
                holder.postPaidChart1.setMax(10f);
                holder.postPaidChart1.setProgressColor(Color.parseColor(scoreObject.color));
                holder.postPaidChart1.setProgress(Float.parseFloat(scoreObject.value));

                scoreObject = operator.scores.get(5);
                holder.postPaidChart2.setMax(10f);
                holder.postPaidChart2.setProgressColor(Color.parseColor(scoreObject.color));
                holder.postPaidChart2.setProgress(Float.parseFloat(scoreObject.value));
            }

        } else if (resHolder instanceof ViewHolderRatings) {

            ViewHolderRatings holder = (ViewHolderRatings) resHolder;

            // Ratings rows are gated by operatorRatingFloat rather than by a score value, matching
            // the check bind uses for the same row.
            Operator operator = national.rating.operators.get(position);
            // operators without a rating are left unchanged
            if (operator.operatorRatingFloat <= 0) {
                return;
            }

            // Score indexes 0 to 4 feed the five bars in order. The value labels set by bind are
            // left as they are.
            Score scoreObject = operator.scores.get(0);
            holder.userExperienceRank1.setMax(10f);
            holder.userExperienceRank1.setProgressColor(Color.parseColor(scoreObject.color));
            float progress = Float.parseFloat(scoreObject.value);
            // A value strictly between 0 and 1 is raised to 1, so a non-zero score is never drawn
            // below 1. For example, 0.4 becomes 1, while 0 stays 0 and 1.5 stays 1.5.
            if (progress > 0 && progress < 1) {
                progress = 1;
            }
            holder.userExperienceRank1.setProgress(progress);

            scoreObject = operator.scores.get(1);
            holder.userExperienceRank2.setMax(10f);
            holder.userExperienceRank2.setProgressColor(Color.parseColor(scoreObject.color));
            progress = Float.parseFloat(scoreObject.value);
            if (progress > 0 && progress < 1) {
                progress = 1;
            }
            holder.userExperienceRank2.setProgress(progress);

            scoreObject = operator.scores.get(2);
            holder.userExperienceRank3.setMax(10f);
            holder.userExperienceRank3.setProgressColor(Color.parseColor(scoreObject.color));
            progress = Float.parseFloat(scoreObject.value);
            if (progress > 0 && progress < 1) {
                progress = 1;
            }
            holder.userExperienceRank3.setProgress(progress);

            scoreObject = operator.scores.get(3);
            holder.userExperienceRank4.setMax(10f);
            holder.userExperienceRank4.setProgressColor(Color.parseColor(scoreObject.color));
            progress = Float.parseFloat(scoreObject.value);
            if (progress > 0 && progress < 1) {
                progress = 1;
            }
            holder.userExperienceRank4.setProgress(progress);

            scoreObject = operator.scores.get(4);
            holder.userExperienceRank5.setMax(10f);
            holder.userExperienceRank5.setProgressColor(Color.parseColor(scoreObject.color));
            progress = Float.parseFloat(scoreObject.value);
            if (progress > 0 && progress < 1) {
                progress = 1;
            }
            holder.userExperienceRank5.setProgress(progress);

        } else if (resHolder instanceof ViewHolderPrice) {

            ViewHolderPrice holder = (ViewHolderPrice) resHolder;

            Operator operator = national.price.operators.get(position);

            // Index 0 both gates the refresh and feeds the two price arcs. Indexes 1 to 3 feed the
            // pre-paid bars and 4 to 6 the post-paid bars.
            Score scoreObject = operator.scores.get(0);

            // operators without a price score are left unchanged
            if (Double.parseDouble(scoreObject.value) <= 0) {
                return;
            }

            holder.priceRank.setMaxValues(10f);
            holder.priceRank.setArcColor(Color.parseColor(scoreObject.color));
            holder.priceRank.setCurrentValues(Float.parseFloat(scoreObject.value));

            holder.foldedOperatorScore.setVisibility(View.VISIBLE);
            holder.foldedOperatorScore.setMaxValues(10f);
            holder.foldedOperatorScore.setArcColor(Color.parseColor(scoreObject.color));
            holder.foldedOperatorScore.setCurrentValues(Float.parseFloat(scoreObject.value));

            scoreObject = operator.scores.get(1);
            holder.prePaidChart1.setMax(10f);
            holder.prePaidChart1.setProgressColor(Color.parseColor(scoreObject.color));
            holder.prePaidChart1.setProgress(Float.parseFloat(scoreObject.value));

            scoreObject = operator.scores.get(2);
            holder.prePaidChart2.setMax(10f);
            holder.prePaidChart2.setProgressColor(Color.parseColor(scoreObject.color));
            holder.prePaidChart2.setProgress(Float.parseFloat(scoreObject.value));

            scoreObject = operator.scores.get(3);
            holder.prePaidChart3.setMax(10f);
            holder.prePaidChart3.setProgressColor(Color.parseColor(scoreObject.color));
            holder.prePaidChart3.setProgress(Float.parseFloat(scoreObject.value));

            scoreObject = operator.scores.get(4);
            holder.postPaidChart1.setMax(10f);
            holder.postPaidChart1.setProgressColor(Color.parseColor(scoreObject.color));
            holder.postPaidChart1.setProgress(Float.parseFloat(scoreObject.value));

            scoreObject = operator.scores.get(5);
            holder.postPaidChart2.setMax(10f);
            holder.postPaidChart2.setProgressColor(Color.parseColor(scoreObject.color));
            holder.postPaidChart2.setProgress(Float.parseFloat(scoreObject.value));

            scoreObject = operator.scores.get(6);
            holder.postPaidChart3.setMax(10f);
            holder.postPaidChart3.setProgressColor(Color.parseColor(scoreObject.color));
            holder.postPaidChart3.setProgress(Float.parseFloat(scoreObject.value));
        }
    }

    /**
     * Fills a newly created row from the current data. It sets the operator name, the
     * best-in-country line and the trophy or rank number. It then sets either the full chart set
     * with expand and collapse listeners, or a no-score state without them. The holder keeps the
     * operator so its rate and review buttons send the right one. position indexes the list that
     * matches the holder type, and the best-operator fields must already have been set by
     * setNational.
     */
    public void bind(@NonNull final RecyclerView.ViewHolder resHolder, int position) {

        if (resHolder instanceof ViewHolderScore) {

            ViewHolderScore holder = (ViewHolderScore) resHolder;

            Context context = holder.view.getContext();

            Operator operator = national.experience.operators.get(position);
            holder.operator = operator;
            holder.foldedOperatorName.setText(operator.mobileOperator);

            // Only the operator whose id equals that of the first experience entry shows the
            // best-in-country line; every other row hides it.
            if (bestExperienceOperator.mobileOperatorId == operator.mobileOperatorId) {

                holder.operatorDetails.setVisibility(View.VISIBLE);
                // A Locale built from an empty language and the stored country code gives that
                // country's display name in the default locale. For example, "FR" becomes "France"
                // on an English device. That name fills the placeholder of the best_score_in
                // string.
                Locale loc = new Locale("", Utils.getInstance().iso);
                String countryName = loc.getDisplayCountry();
                holder.operatorDetails.setText(String.format(context.getString(R.string.best_score_in), countryName));

            } else {
                holder.operatorDetails.setVisibility(View.GONE);
            }

            // Run before the scored check, so unscored rows still show their trophy or rank
            // number.
            bindTrophy(position, holder, context);

            Score scoreObject = operator.scores.get(2);

            // A row counts as scored only when index 2 is above 0. A value of 0 or below takes the
            // no-score branch, and a non-numeric value throws here.
            if (Double.parseDouble(scoreObject.value) > 0) {

                holder.noScore.setVisibility(View.GONE);
                holder.foldedOperatorScore.setVisibility(View.VISIBLE);
                holder.foldedArrow.setVisibility(View.VISIBLE);

                // Tapping the folded area expands the row and tapping the expanded area collapses
                // it. Both pass the position captured here on to animate.
                holder.foldedContentView.setOnClickListener(view -> {
                    expandScoreItem(holder, resHolder, position, view);
                });
                holder.expandedContentView.setOnClickListener(view -> {
                    collapseScoreItem(holder, resHolder, position, view);
                });

                holder.expandedOperatorName.setText(operator.mobileOperator);

                holder.userExperienceRank.setMaxValues(10f);
                holder.userExperienceRank.setArcColor(Color.parseColor(scoreObject.color));
                holder.userExperienceRank.setCurrentValues(Float.parseFloat(scoreObject.value));

                holder.foldedOperatorScore.setMaxValues(10f);
                holder.foldedOperatorScore.setArcColor(Color.parseColor(scoreObject.color));
                holder.foldedOperatorScore.setCurrentValues(Float.parseFloat(scoreObject.value));

                // Index 0 drives the network-quality bar, and its raw value text is shown beside
                // it.
                scoreObject = operator.scores.get(0);

                holder.networkQualityImageView.setMax(10f);
                holder.networkQualityImageView.setProgressColor(Color.parseColor(scoreObject.color));
                holder.networkQualityImageView.setProgress(Float.parseFloat(scoreObject.value));
                holder.networkQualityScoreTextView.setText(scoreObject.value);

                scoreObject = operator.scores.get(1);

                holder.priceImageView.setMax(10f);
                holder.priceImageView.setProgressColor(Color.parseColor(scoreObject.color));
                holder.priceImageView.setProgress(Float.parseFloat(scoreObject.value));
                holder.priceScoreTextView.setText(scoreObject.value);

            } else {
                // Listeners are removed and the folded state is forced, so an unscored row cannot
                // be opened into charts that were never filled.
                holder.foldedContentView.setOnClickListener(null);
                holder.expandedContentView.setOnClickListener(null);
                holder.foldedContentView.setVisibility(View.VISIBLE);
                holder.expandedContentView.setVisibility(View.GONE);
                holder.noScore.setVisibility(View.VISIBLE);
                holder.noScore.setText(R.string.no_score_comparison);
                // INVISIBLE keeps the arc's space in the folded layout, whereas GONE, used for the
                // arrow, frees its space.
                holder.foldedOperatorScore.setVisibility(View.INVISIBLE);
                holder.foldedArrow.setVisibility(View.GONE);
            }

        } else if (resHolder instanceof ViewHolderQuality) {

            ViewHolderQuality holder = (ViewHolderQuality) resHolder;

            Context context = holder.view.getContext();

            Operator operator = national.quality.operators.get(position);
            holder.operator = operator;

            holder.foldedOperatorName.setText(operator.mobileOperator);

            // Same best-in-country test as the score row, but against the first entry of the
            // quality list and with the best_quality_in text.
            if (bestQualityOperator.mobileOperatorId == operator.mobileOperatorId) {

                holder.operatorDetails.setVisibility(View.VISIBLE);
                Locale loc = new Locale("", Utils.getInstance().iso);
                String countryName = loc.getDisplayCountry();
                holder.operatorDetails.setText(String.format(context.getString(R.string.best_quality_in), countryName));

            } else {
                holder.operatorDetails.setVisibility(View.GONE);
            }

            // Same id lookup as in animate. The scored-or-unscored decision and the folded arc
            // both come from index 0 of this operator's entry in the experience list.
            Score experienceScore = null;
            for (Operator experienceOperator : national.experience.operators) {
                if (experienceOperator.mobileOperatorId == operator.mobileOperatorId) {
                    experienceScore = experienceOperator.scores.get(0);
                    break;
                }
            }

            bindTrophy(position, holder, context);

            // A quality row is scored only when a matching experience entry exists and its value
            // is above 0. Otherwise it shows the no_quality_comparison text.
            if (experienceScore != null && Double.parseDouble(experienceScore.value) > 0) {

                holder.noScore.setVisibility(View.GONE);
                holder.foldedOperatorScore.setVisibility(View.VISIBLE);
                holder.foldedArrow.setVisibility(View.VISIBLE);

                holder.foldedContentView.setOnClickListener(view -> {
                    expandQualityItem(holder, resHolder, position, view);
                });
                holder.expandedContentView.setOnClickListener(view -> {
                    collapseQualityItem(holder, resHolder, position, view);
                });

                holder.expandedOperatorName.setText(operator.mobileOperator);

                Score scoreObject = operator.scores.get(0);
                Score priceScore = operator.scores.get(3);

                // The folded arc uses the experience-list score and colour, while the expanded
                // arcs below use this operator's own quality scores.
                holder.foldedOperatorScore.setMaxValues(10f);
                holder.foldedOperatorScore.setArcColor(Color.parseColor(experienceScore.color));
                holder.foldedOperatorScore.setCurrentValues(Float.parseFloat(experienceScore.value));

                holder.userExperienceRank.setMaxValues(10f);
                holder.userExperienceRank.setArcColor(Color.parseColor(scoreObject.color));
                holder.userExperienceRank.setCurrentValues(Float.parseFloat(scoreObject.value));

                holder.priceRank.setMaxValues(10f);
                holder.priceRank.setArcColor(Color.parseColor(priceScore.color));
                holder.priceRank.setCurrentValues(Float.parseFloat(priceScore.value));

                scoreObject = operator.scores.get(1);
                holder.prePaidChart1.setMax(10f);
                holder.prePaidChart1.setProgressColor(Color.parseColor(scoreObject.color));
                holder.prePaidChart1.setProgress(Float.parseFloat(scoreObject.value));

                scoreObject = operator.scores.get(2);
                holder.prePaidChart2.setMax(10f);
                holder.prePaidChart2.setProgressColor(Color.parseColor(scoreObject.color));
                holder.prePaidChart2.setProgress(Float.parseFloat(scoreObject.value));

                scoreObject = operator.scores.get(4);
                holder.postPaidChart1.setMax(10f);
                holder.postPaidChart1.setProgressColor(Color.parseColor(scoreObject.color));
                holder.postPaidChart1.setProgress(Float.parseFloat(scoreObject.value));

                scoreObject = operator.scores.get(5);
                holder.postPaidChart2.setMax(10f);
                holder.postPaidChart2.setProgressColor(Color.parseColor(scoreObject.color));
                holder.postPaidChart2.setProgress(Float.parseFloat(scoreObject.value));

                // Index 6 holds the sample size as text. A value that fails to parse, such as
                // "12.5" or "n/a", leaves samples at 0 and hides the label. "340" shows the label
                // with the original text filled into the sample_size string.
                scoreObject = operator.scores.get(6);
                String sampleSize = scoreObject.value;
                int samples = 0;
                try {
                    samples = Integer.valueOf(sampleSize);
                } catch (OutOfMemoryError e) {
                     //ignore
                } catch (Exception exp){
                     //ignore
                }

                if (samples == 0) {
                    holder.sampleSizeTextView.setVisibility(View.GONE);
                } else {
                    holder.sampleSizeTextView.setVisibility(View.VISIBLE);
                    holder.sampleSizeTextView.setText(context.getString(R.string.sample_size, sampleSize));
                }

                scoreObject = operator.scores.get(7);
                String timePeriod = scoreObject.value;
                // TextUtils.isEmpty is true for both a null and a zero-length value, so either one
                // hides the time-period label.
                if (TextUtils.isEmpty(timePeriod)) {
                    holder.timePeriodTextView.setVisibility(View.GONE);
                } else {
                    holder.timePeriodTextView.setVisibility(View.VISIBLE);
                    holder.timePeriodTextView.setText(context.getString(R.string.time_period, timePeriod));
                }

            } else {
                holder.foldedContentView.setOnClickListener(null);
                holder.expandedContentView.setOnClickListener(null);
                holder.foldedContentView.setVisibility(View.VISIBLE);
                holder.expandedContentView.setVisibility(View.GONE);
                holder.noScore.setVisibility(View.VISIBLE);
                holder.noScore.setText(R.string.no_quality_comparison);
                // GONE here, whereas the score and price rows use INVISIBLE, so for unscored
                // quality rows the folded layout closes up the arc's space.
                holder.foldedOperatorScore.setVisibility(View.GONE);
                holder.foldedArrow.setVisibility(View.GONE);
            }

        } else if (resHolder instanceof ViewHolderRatings) {

            ViewHolderRatings holder = (ViewHolderRatings) resHolder;

            Context context = holder.view.getContext();

            Operator operator = national.rating.operators.get(position);
            holder.operator = operator;

            holder.foldedOperatorName.setText(operator.mobileOperator);

            if (bestRatingOperator.mobileOperatorId == operator.mobileOperatorId) {

                holder.operatorDetails.setVisibility(View.VISIBLE);
                Locale loc = new Locale("", Utils.getInstance().iso);
                String countryName = loc.getDisplayCountry();
                holder.operatorDetails.setText(String.format(context.getString(R.string.best_ratings_in), countryName));

            } else {
                holder.operatorDetails.setVisibility(View.GONE);
            }

            // Ratings rows never show the score arc; the folded star bar is shown in its place.
            holder.foldedOperatorScore.setVisibility(View.INVISIBLE);

            bindTrophy(position, holder, context);

            // Only an operator rating above 0 enables the charts and listeners. Zero or a negative
            // value gives the no_ratings_comparison state.
            if (operator.operatorRatingFloat > 0) {
                holder.noScore.setVisibility(View.GONE);
                holder.foldedOperatorRating.setVisibility(View.VISIBLE);
                holder.foldedArrow.setVisibility(View.VISIBLE);

                holder.foldedContentView.setOnClickListener(view -> {
                    expandRatingsItem(holder, resHolder, position, view);
                });
                holder.expandedContentView.setOnClickListener(view -> {
                    collapseRatingsItem(holder, resHolder, position, view);
                });

                holder.expandedOperatorName.setText(operator.mobileOperator);
                // The star value drops the fraction of operatorRatingFloat and adds 0.5 per unit
                // of halfStar. For example, 3.7 with halfStar 1 gives 3 + 0.5 = 3.5, and 3.7 with
                // halfStar 0 gives 3.
                holder.expandedOperatorRating.setRating(((int) operator.operatorRatingFloat) + operator.halfStar * 0.5f);
                holder.foldedOperatorRating.setRating(((int) operator.operatorRatingFloat) + operator.halfStar * 0.5f);
                holder.foldedOperatorRating.setVisibility(View.VISIBLE);

                // Unlike animate, bind also writes each score's displayValue into the label beside
                // its bar.
                Score scoreObject = operator.scores.get(0);

                holder.userExperienceRank1.setMax(10f);
                holder.userExperienceRank1.setProgressColor(Color.parseColor(scoreObject.color));
                // Same clamp as in animate: values between 0 and 1 (exclusive) are drawn as 1. The
                // label still shows the unclamped displayValue.
                float progress = Float.parseFloat(scoreObject.value);
                if (progress > 0 && progress < 1) {
                    progress = 1;
                }
                holder.userExperienceRank1.setProgress(progress);
                holder.displayValueTextView1.setText(scoreObject.displayValue);

                scoreObject = operator.scores.get(1);

                holder.userExperienceRank2.setMax(10f);
                holder.userExperienceRank2.setProgressColor(Color.parseColor(scoreObject.color));
                progress = Float.parseFloat(scoreObject.value);
                if (progress > 0 && progress < 1) {
                    progress = 1;
                }
                holder.userExperienceRank2.setProgress(progress);
                holder.displayValueTextView2.setText(scoreObject.displayValue);

                scoreObject = operator.scores.get(2);

                holder.userExperienceRank3.setMax(10f);
                holder.userExperienceRank3.setProgressColor(Color.parseColor(scoreObject.color));
                progress = Float.parseFloat(scoreObject.value);
                if (progress > 0 && progress < 1) {
                    progress = 1;
                }
                holder.userExperienceRank3.setProgress(progress);
                holder.displayValueTextView3.setText(scoreObject.displayValue);

                scoreObject = operator.scores.get(3);

                holder.userExperienceRank4.setMax(10f);
                holder.userExperienceRank4.setProgressColor(Color.parseColor(scoreObject.color));
                progress = Float.parseFloat(scoreObject.value);
                if (progress > 0 && progress < 1) {
                    progress = 1;
                }
                holder.userExperienceRank4.setProgress(progress);
                holder.displayValueTextView4.setText(scoreObject.displayValue);

                scoreObject = operator.scores.get(4);

                holder.userExperienceRank5.setMax(10f);
                holder.userExperienceRank5.setProgressColor(Color.parseColor(scoreObject.color));
                progress = Float.parseFloat(scoreObject.value);
                if (progress > 0 && progress < 1) {
                    progress = 1;
                }
                holder.userExperienceRank5.setProgress(progress);
                holder.displayValueTextView5.setText(scoreObject.displayValue);

            } else {
                holder.foldedContentView.setOnClickListener(null);
                holder.expandedContentView.setOnClickListener(null);
                holder.foldedContentView.setVisibility(View.VISIBLE);
                holder.expandedContentView.setVisibility(View.GONE);
                holder.noScore.setVisibility(View.VISIBLE);
                holder.noScore.setText(R.string.no_ratings_comparison);
                holder.foldedOperatorRating.setVisibility(View.GONE);
                holder.foldedArrow.setVisibility(View.GONE);
            }

        } else if (resHolder instanceof ViewHolderPrice) {

            // Price rows use the price list, so their position and trophy reflect price order
            // rather than the score order.
            ViewHolderPrice holder = (ViewHolderPrice) resHolder;

            Context context = holder.view.getContext();

            Operator operator = national.price.operators.get(position);
            holder.operator = operator;

            holder.foldedOperatorName.setText(operator.mobileOperator);

            if (bestPriceOperator.mobileOperatorId == operator.mobileOperatorId) {

                holder.operatorDetails.setVisibility(View.VISIBLE);
                Locale loc = new Locale("", Utils.getInstance().iso);
                String countryName = loc.getDisplayCountry();
                holder.operatorDetails.setText(String.format(context.getString(R.string.best_price_in), countryName));

            } else {
                holder.operatorDetails.setVisibility(View.GONE);
            }

            // Index 0 is read before bindTrophy, and its value decides below whether the row is
            // scored.
            Score scoreObject = operator.scores.get(0);

            bindTrophy(position, holder, context);

            // A price row is scored when index 0 is above 0. Otherwise it gets the
            // no_price_comparison text and an INVISIBLE arc.
            if (Double.parseDouble(scoreObject.value) > 0) {
                holder.noScore.setVisibility(View.GONE);
                holder.foldedOperatorScore.setVisibility(View.VISIBLE);
                holder.foldedArrow.setVisibility(View.VISIBLE);

                holder.foldedContentView.setOnClickListener(view -> {
                    expandPriceItem(holder, resHolder, position, view);
                });
                holder.expandedContentView.setOnClickListener(view -> {
                    collapsePriceItem(holder, resHolder, position, view);
                });

                holder.expandedOperatorName.setText(operator.mobileOperator);

                holder.priceRank.setMaxValues(10f);
                holder.priceRank.setArcColor(Color.parseColor(scoreObject.color));
                holder.priceRank.setCurrentValues(Float.parseFloat(scoreObject.value));

                holder.foldedOperatorScore.setVisibility(View.VISIBLE);
                holder.foldedOperatorScore.setMaxValues(10f);
                holder.foldedOperatorScore.setArcColor(Color.parseColor(scoreObject.color));
                holder.foldedOperatorScore.setCurrentValues(Float.parseFloat(scoreObject.value));

                scoreObject = operator.scores.get(1);
                holder.prePaidChart1.setMax(10f);
                holder.prePaidChart1.setProgressColor(Color.parseColor(scoreObject.color));
                holder.prePaidChart1.setProgress(Float.parseFloat(scoreObject.value));

                scoreObject = operator.scores.get(2);
                holder.prePaidChart2.setMax(10f);
                holder.prePaidChart2.setProgressColor(Color.parseColor(scoreObject.color));
                holder.prePaidChart2.setProgress(Float.parseFloat(scoreObject.value));

                scoreObject = operator.scores.get(3);
                holder.prePaidChart3.setMax(10f);
                holder.prePaidChart3.setProgressColor(Color.parseColor(scoreObject.color));
                holder.prePaidChart3.setProgress(Float.parseFloat(scoreObject.value));

                scoreObject = operator.scores.get(4);
                holder.postPaidChart1.setMax(10f);
                holder.postPaidChart1.setProgressColor(Color.parseColor(scoreObject.color));
                holder.postPaidChart1.setProgress(Float.parseFloat(scoreObject.value));

                scoreObject = operator.scores.get(5);
                holder.postPaidChart2.setMax(10f);
                holder.postPaidChart2.setProgressColor(Color.parseColor(scoreObject.color));
                holder.postPaidChart2.setProgress(Float.parseFloat(scoreObject.value));

                scoreObject = operator.scores.get(6);
                holder.postPaidChart3.setMax(10f);
                holder.postPaidChart3.setProgressColor(Color.parseColor(scoreObject.color));
                holder.postPaidChart3.setProgress(Float.parseFloat(scoreObject.value));

            } else {
                holder.foldedContentView.setOnClickListener(null);
                holder.expandedContentView.setOnClickListener(null);
                holder.foldedContentView.setVisibility(View.VISIBLE);
                holder.expandedContentView.setVisibility(View.GONE);
                holder.noScore.setVisibility(View.VISIBLE);
                holder.noScore.setText(R.string.no_price_comparison);
                holder.foldedOperatorScore.setVisibility(View.INVISIBLE);
                holder.foldedArrow.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Reports the size of the current mode's list, or 0 before setNational. The four lists can
     * differ in length, so switching modes can change the row count.
     */
    public int getItemCount() {
        switch (currentRankingType) {
            case SCORE:
                return national != null ? national.experience.operators.size() : 0;
            case QUALITY:
                return national != null ? national.quality.operators.size() : 0;
            case RATINGS:
                return national != null ? national.rating.operators.size() : 0;
            case PRICE:
                return national != null ? national.price.operators.size() : 0;
            default:
                return 0;

        }
    }

    /**
     * Returns the row for position in the current mode. It reuses a cached holder when one exists
     * and only refreshes its charts, or else creates and fully binds a new one. New holders are
     * appended, so a list index equals its position only while positions are first requested in
     * order 0, 1, 2 and so on. It returns null only when currentRankingType is null.
     */
    public ViewHolder getItemView(@NonNull final ViewGroup parent, final int position) {

        if (currentRankingType == RankingType.SCORE) {
            // size() > position means a holder for this index already exists. For example, with 3
            // cached rows, positions 0 to 2 are reused and position 3 builds a new one.
            if (scoreHolders.size() > position) {
                ViewHolder viewHolder = scoreHolders.get(position);
                animate(viewHolder, position);
                return viewHolder;
            } else {
                ViewHolder viewHolder = createViewHolder(parent, currentRankingType);
                // bind runs before the holder is cached, so a row that throws while binding is not
                // stored.
                bind(viewHolder, position);
                scoreHolders.add((ViewHolderScore) viewHolder);
                return viewHolder;
            }
        }

        if (currentRankingType == RankingType.QUALITY) {
            if (qualityHolders.size() > position) {
                ViewHolder viewHolder = qualityHolders.get(position);
                animate(viewHolder, position);
                return viewHolder;
            } else {
                ViewHolder viewHolder = createViewHolder(parent, currentRankingType);
                bind(viewHolder, position);
                qualityHolders.add((ViewHolderQuality) viewHolder);
                return viewHolder;
            }
        }

        if (currentRankingType == RankingType.RATINGS) {
            if (ratingsHolders.size() > position) {
                ViewHolder viewHolder = ratingsHolders.get(position);
                animate(viewHolder, position);
                return viewHolder;
            } else {
                ViewHolder viewHolder = createViewHolder(parent, currentRankingType);
                bind(viewHolder, position);
                ratingsHolders.add((ViewHolderRatings) viewHolder);
                return viewHolder;
            }
        }

        if (currentRankingType == RankingType.PRICE) {
            if (priceHolders.size() > position) {
                ViewHolder viewHolder = priceHolders.get(position);
                animate(viewHolder, position);
                return viewHolder;
            } else {
                ViewHolder viewHolder = createViewHolder(parent, currentRankingType);
                bind(viewHolder, position);
                priceHolders.add((ViewHolderPrice) viewHolder);
                return viewHolder;
            }
        }

        return null;
    }

    /**
     * Inflates the layout for the given mode with attachToRoot false, so the view gets parent's
     * layout parameters but is not added to it. It then wraps the view in the matching holder,
     * whose constructor binds the views and sets the button listeners. It returns null only for a
     * null mode.
     */
    @NonNull
    public final ViewHolder createViewHolder(@NonNull ViewGroup parent, RankingType rankingType) {

        if (rankingType == RankingType.SCORE) {

            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_national_score, parent, false);

            return new ViewHolderScore(view);

        } else if (rankingType == RankingType.QUALITY) {

            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_national_quality, parent, false);

            return new ViewHolderQuality(view);

        } else if (rankingType == RankingType.RATINGS) {

            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_national_ratings, parent, false);

            return new ViewHolderRatings(view);

        } else if (rankingType == RankingType.PRICE) {

            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_national_price, parent, false);

            return new ViewHolderPrice(view);

        }

        return null;
    }

    /**
     * Positions 0, 1 and 2 show gold, silver and bronze trophies and hide the rank number. Any
     * later position hides the trophies and shows a 1-based rank, so position 3 shows "#4". The
     * folded and expanded variants are always set together, so both states agree.
     */
    public final void bindTrophy(int position, ViewHolder holder, Context context) {
        switch (position) {
            case 0: {
                // gold
                holder.expandedTrophy.setVisibility(View.VISIBLE);
                holder.foldedTrophy.setVisibility(View.VISIBLE);
                holder.expandedOperatorNumber.setVisibility(View.INVISIBLE);
                holder.foldedOperatorNumber.setVisibility(View.INVISIBLE);
                holder.expandedTrophy.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.trophy_gold));
                holder.foldedTrophy.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.trophy_gold));
                break;
            }
            case 1: {
                // silver
                holder.expandedTrophy.setVisibility(View.VISIBLE);
                holder.foldedTrophy.setVisibility(View.VISIBLE);
                holder.expandedOperatorNumber.setVisibility(View.INVISIBLE);
                holder.foldedOperatorNumber.setVisibility(View.INVISIBLE);
                holder.expandedTrophy.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.trophy_silver));
                holder.foldedTrophy.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.trophy_silver));
                break;
            }
            case 2: {
                // bronze
                holder.expandedTrophy.setVisibility(View.VISIBLE);
                holder.foldedTrophy.setVisibility(View.VISIBLE);
                holder.expandedOperatorNumber.setVisibility(View.INVISIBLE);
                holder.foldedOperatorNumber.setVisibility(View.INVISIBLE);
                holder.expandedTrophy.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.trophy_bronze));
                holder.foldedTrophy.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.trophy_bronze));
                break;
            }
            default: {
                holder.expandedTrophy.setVisibility(View.INVISIBLE);
                holder.foldedTrophy.setVisibility(View.INVISIBLE);
                holder.expandedOperatorNumber.setVisibility(View.VISIBLE);
                holder.foldedOperatorNumber.setVisibility(View.VISIBLE);
                // position + 1 is formatted through %s, so position 9 gives "#10".
                holder.expandedOperatorNumber.setText(String.format("#%s", position + 1));
                holder.foldedOperatorNumber.setText(String.format("#%s", position + 1));
            }
        }
    }

    /**
     * Stores the data and takes index 0 of each of the four lists as that mode's best operator.
     * All four lists must therefore be non-empty, or get(0) throws IndexOutOfBoundsException.
     * Clearing every cache makes later getItemView calls build new holders from the new data,
     * instead of refreshing rows bound to the old data.
     */
    public void setNational(National national, String iso) {
        this.national = national;
        bestExperienceOperator = national.experience.operators.get(0);
        bestQualityOperator = national.quality.operators.get(0);
        bestRatingOperator = national.rating.operators.get(0);
        bestPriceOperator = national.price.operators.get(0);
        scoreHolders.clear();
        qualityHolders.clear();
        ratingsHolders.clear();
        priceHolders.clear();
    }

    public RankingType rankingType() {
        return currentRankingType;
    }

    /**
     * Only switches the mode. The caches are kept, so returning to an earlier mode reuses rows
     * built before.
     */
    public void setRankingType(RankingType rankingType) {
        currentRankingType = rankingType;
    }

    /**
     * Row for the SCORE mode. Both arcs and the two bars with their labels are set by bind and
     * refreshed by animate.
     */
    public static class ViewHolderScore extends ViewHolder {

        @BindView(R.id.user_experience_rank)
        public ArcProgressBar userExperienceRank;

        @BindView(R.id.user_experience)
        public TextView userExperience;

        @BindView(R.id.network_quality_imageView)
        public HorizontalProgressView networkQualityImageView;

        @BindView(R.id.network_quality_score_textView)
        public TextView networkQualityScoreTextView;

        @BindView(R.id.price_imageView)
        public HorizontalProgressView priceImageView;

        @BindView(R.id.price_score_textView)
        public TextView priceScoreTextView;

        @BindView(R.id.folded_operator_score)
        public ArcProgressBar foldedOperatorScore;

        /**
         * super has already bound the shared fields and attached the rate and review listeners
         * before this call.
         */
        public ViewHolderScore(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    /**
     * Row for the QUALITY mode. It adds two arcs, two pre-paid and two post-paid bars, and the
     * sample-size and time-period labels.
     */
    public static class ViewHolderQuality extends ViewHolder {

        @BindView(R.id.user_experience)
        public TextView operatorDescriptions1;

        @BindView(R.id.user_experience_rank)
        public ArcProgressBar userExperienceRank;

        @BindView(R.id.overall_price_textView)
        public TextView overallPriceTextView;

        @BindView(R.id.price_rank)
        public ArcProgressBar priceRank;

        @BindView(R.id.pre_paid_textView1)
        public TextView prePaidTextView1;

        @BindView(R.id.pre_paid_chart1)
        public HorizontalProgressView prePaidChart1;

        @BindView(R.id.pre_paid_textView2)
        public TextView prePaidTextView2;

        @BindView(R.id.pre_paid_chart2)
        public HorizontalProgressView prePaidChart2;

        @BindView(R.id.post_paid_textView1)
        public TextView postPaidTextView1;

        @BindView(R.id.post_paid_chart1)
        public HorizontalProgressView postPaidChart1;

        @BindView(R.id.post_paid_textView2)
        public TextView postPaidTextView2;

        @BindView(R.id.post_paid_chart2)
        public HorizontalProgressView postPaidChart2;

        @BindView(R.id.sample_size_textView)
        public TextView sampleSizeTextView;

        @BindView(R.id.time_period_textView)
        public TextView timePeriodTextView;

        @BindView(R.id.folded_operator_score)
        public ArcProgressBar foldedOperatorScore;

        public ViewHolderQuality(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    /**
     * Row for the RATINGS mode. It has five name, bar and value groups plus folded and expanded
     * star bars.
     */
    public static class ViewHolderRatings extends ViewHolder {

        @BindView(R.id.rating1_imageView)
        public HorizontalProgressView userExperienceRank1;

        @BindView(R.id.rating1_name_textView)
        public TextView nameTextView1;

        @BindView(R.id.rating1_value_textView)
        public TextView displayValueTextView1;

        @BindView(R.id.rating2_imageView)
        public HorizontalProgressView userExperienceRank2;

        @BindView(R.id.rating2_name_textView)
        public TextView nameTextView2;

        @BindView(R.id.rating2_value_textView)
        public TextView displayValueTextView2;

        @BindView(R.id.rating3_imageView)
        public HorizontalProgressView userExperienceRank3;

        @BindView(R.id.rating3_name_textView)
        public TextView nameTextView3;

        @BindView(R.id.rating3_value_textView)
        public TextView displayValueTextView3;

        @BindView(R.id.rating4_imageView)
        public HorizontalProgressView userExperienceRank4;

        @BindView(R.id.rating4_name_textView)
        public TextView nameTextView4;

        @BindView(R.id.rating4_value_textView)
        public TextView displayValueTextView4;

        @BindView(R.id.rating5_imageView)
        public HorizontalProgressView userExperienceRank5;

        @BindView(R.id.rating5_name_textView)
        public TextView nameTextView5;

        @BindView(R.id.rating5_value_textView)
        public TextView displayValueTextView5;

        @BindView(R.id.folded_operator_rating)
        public RatingBar foldedOperatorRating;

        @BindView(R.id.expanded_operator_rating)
        public RatingBar expandedOperatorRating;

        @BindView(R.id.folded_operator_score)
        public ArcProgressBar foldedOperatorScore;

        public ViewHolderRatings(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    /**
     * Row for the PRICE mode. It has the price arc, the folded arc, and three pre-paid and three
     * post-paid bars.
     */
    public static class ViewHolderPrice extends ViewHolder {

        @BindView(R.id.price_rank)
        public ArcProgressBar priceRank;

        @BindView(R.id.pre_paid_textView1)
        public TextView prePaidTextView1;

        @BindView(R.id.pre_paid_chart1)
        public HorizontalProgressView prePaidChart1;

        @BindView(R.id.pre_paid_textView2)
        public TextView prePaidTextView2;

        @BindView(R.id.pre_paid_chart2)
        public HorizontalProgressView prePaidChart2;

        @BindView(R.id.pre_paid_textView3)
        public TextView prePaidTextView3;

        @BindView(R.id.pre_paid_chart3)
        public HorizontalProgressView prePaidChart3;

        @BindView(R.id.post_paid_textView1)
        public TextView postPaidTextView1;

        @BindView(R.id.post_paid_chart1)
        public HorizontalProgressView postPaidChart1;

        @BindView(R.id.post_paid_textView2)
        public TextView postPaidTextView2;

        @BindView(R.id.post_paid_chart2)
        public HorizontalProgressView postPaidChart2;

        @BindView(R.id.post_paid_textView3)
        public TextView postPaidTextView3;

        @BindView(R.id.post_paid_chart3)
        public HorizontalProgressView postPaidChart3;

        @BindView(R.id.folded_operator_score)
        public ArcProgressBar foldedOperatorScore;

        public ViewHolderPrice(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    /**
     * Base row holding the views all four layouts share, the inflated root, and the operator last
     * passed to bind. The rate and review buttons read that operator when tapped.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.expanded_content)
        public View expandedContentView;

        @BindView(R.id.folded_content)
        public View foldedContentView;

        @BindView(R.id.no_score)
        public TextView noScore;

        @BindView(R.id.folded_arrow)
        public ImageView foldedArrow;

        @BindView(R.id.expanded_operator_name)
        public TextView expandedOperatorName;

        @BindView(R.id.folded_operator_name)
        public TextView foldedOperatorName;

        @BindView(R.id.operator_details)
        public TextView operatorDetails;

        @BindView(R.id.expanded_trophy_icon)
        public ImageView expandedTrophy;

        @BindView(R.id.folded_trophy_icon)
        public ImageView foldedTrophy;

        @BindView(R.id.folded_operator_number)
        public TextView foldedOperatorNumber;

        @BindView(R.id.expanded_operator_number)
        public TextView expandedOperatorNumber;

        @BindView(R.id.rate_btn)
        public Button rate;

        @BindView(R.id.review_btn)
        public View review;

        /**
         * Kept so bind can obtain a Context from the row for strings, drawables and the country
         * name.
         */
        public final View view;
        /**
         * Set by bind and null until then. Both button handlers read it when tapped.
         */
        public Operator operator;

        public ViewHolder(View view) {
            super(view);
            this.view = view;
            // Must precede the listener setup below, because rate and review are null until bound.
            ButterKnife.bind(this, view);

            // This context is captured by both listeners and used to start the activities, so it
            // is the context the row was inflated with.
            Context context = view.getContext();

            rate.setOnClickListener(v -> {
                startRateActivity(context, v);
            });

            review.setOnClickListener(v -> {
                startSendReviewActivity(context, v);
            });
        }

        /**
         * Reads operator at tap time. A tap before bind has set it would throw
         * NullPointerException.
         */
        private void startRateActivity(Context context, View v) {
            Intent rateIntent = new Intent(context, RateActivity.class);
            rateIntent.putExtra(OPERATOR_NAME, operator.mobileOperator);
            rateIntent.putExtra(OPERATOR_ID, operator.mobileOperatorId);
            context.startActivity(rateIntent);
        }

        /**
         * Sends the same two extras as the rate button, but to SendReviewActivity.
         */
        private void startSendReviewActivity(Context context, View v) {
            Intent reviewIntent = new Intent(context, SendReviewActivity.class);
            reviewIntent.putExtra(OPERATOR_NAME, operator.mobileOperator);
            reviewIntent.putExtra(OPERATOR_ID, operator.mobileOperatorId);
            context.startActivity(reviewIntent);
        }
    }
}
