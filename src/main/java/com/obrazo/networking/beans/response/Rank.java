/*
 * Top-level ranks response: the Ranks wrapper with the national rankings, plus the ScoreCategory
 * entries sent with it.
 */
package com.obrazo.networking.beans.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Rank {
    @SerializedName("ranks")
    @Expose
    public Ranks ranks;
    @SerializedName("scoreCategories")
    @Expose
    public List<ScoreCategory> scoreCategories = null;
}
