/*
 * Groups four operator rankings, quality, experience, price and rating, each an Operators wrapper
 * around an Operator list. Rank reaches this object through Ranks.national.
 */
package com.obrazo.networking.beans.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class National {

    @SerializedName("quality")
    @Expose
    public Operators quality;
    @SerializedName("experience")
    @Expose
    public Operators experience;
    @SerializedName("price")
    @Expose
    public Operators price;
    @SerializedName("rating")
    @Expose
    public Operators rating;
}
