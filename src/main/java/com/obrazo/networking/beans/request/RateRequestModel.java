/*
 * Rate payload: an operator id and three integer ratings, which Gson serialises together with any
 * fields inherited from BaseMetric. Lombok's equals and hashCode also call BaseMetric's, so
 * inherited state takes part in comparisons.
 */
package com.obrazo.networking.beans.request;

import com.obrazo.sdk.networking.beans.request.BaseMetric;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.experimental.Accessors;

@Data
@Accessors(fluent = true)
@EqualsAndHashCode(callSuper = true)
public class RateRequestModel extends BaseMetric {

    @SerializedName("operator_id")
    @Expose
    public int operatorId;
    @SerializedName("ux_rating")
    @Expose
    public int uxRating;
    @SerializedName("recommend_rating")
    @Expose
    public int recommendRating;
    @SerializedName("price_rating")
    @Expose
    public int priceRating;
}
