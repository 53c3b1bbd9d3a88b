package com.obrazo.sdk;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Count of "how likely is it that you recommend" ratings per star value, the counterpart of
 * UxRatings for Operator.recommendRatings: JSON keys "1" to "5" map to _1 to _5.
 */
public class RecommendRatings {
    @SerializedName("1")
    @Expose
    public int _1;
    @SerializedName("2")
    @Expose
    public int _2;
    @SerializedName("3")
    @Expose
    public int _3;
    @SerializedName("4")
    @Expose
    public int _4;
    @SerializedName("5")
    @Expose
    public int _5;
}
