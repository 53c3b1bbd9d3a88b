/*
 * Review payload: operator id, title, text, reviewer name and one ux rating, serialised by Gson
 * with any fields inherited from BaseMetric. Equality likewise includes BaseMetric's.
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
public class ReviewRequestModel extends BaseMetric {

    @SerializedName("operator_id")
    @Expose
    public int operatorId;
    /**
     * The review keys are camelCase while operator_id and ux_rating are snake_case, so each key
     * must be kept exactly as written.
     */
    @SerializedName("reviewTitle")
    @Expose
    public String reviewTitle;
    @SerializedName("reviewText")
    @Expose
    public String reviewText;
    @SerializedName("reviewerName")
    @Expose
    public String reviewerName;
    @SerializedName("ux_rating")
    @Expose
    public int uxRating;
}
