/*
 * Wraps one list of Operator read from the operators key; National holds four of these.
 */
package com.obrazo.networking.beans.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Operators {

    @SerializedName("operators")
    @Expose
    public List<Operator> operators = null;
}
