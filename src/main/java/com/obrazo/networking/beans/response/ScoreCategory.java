/*
 * One score category described by id, descr, caption and icon strings, listed in
 * Rank.scoreCategories.
 */
package com.obrazo.networking.beans.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ScoreCategory {
    @SerializedName("id")
    @Expose
    public String id;
    @SerializedName("descr")
    @Expose
    public String descr;
    @SerializedName("caption")
    @Expose
    public String caption;
    @SerializedName("icon")
    @Expose
    public String icon;
}
