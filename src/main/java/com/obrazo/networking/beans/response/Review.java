/*
 * One reviews response: the total value, the Data entries and the Operator list. Both lists stay
 * null when their keys are missing.
 */
package com.obrazo.networking.beans.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Review {
    @SerializedName("total")
    @Expose
    public int total;
    @SerializedName("data")
    @Expose
    public List<Data> data = null;
    @SerializedName("operators")
    @Expose
    public List<Operator> operators = null;
}
