/*
 * Pairs a Location with the Operator list read from the same JSON object; operators stays null
 * when that key is absent.
 */
package com.obrazo.networking.beans.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Browsing {
    @SerializedName("location")
    @Expose
    public Location location;
    @SerializedName("operators")
    @Expose
    public List<Operator> operators = null;
}
