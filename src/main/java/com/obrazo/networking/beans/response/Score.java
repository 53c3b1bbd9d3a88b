/*
 * One score with name, value, displayValue and color, all strings. displayValue comes from its own
 * key rather than being formatted from value here.
 */
package com.obrazo.networking.beans.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Score {

    @SerializedName("name")
    @Expose
    public String name;
    @SerializedName("value")
    @Expose
    public String value;
    @SerializedName("displayValue")
    @Expose
    public String displayValue;
    @SerializedName("color")
    @Expose
    public String color;
}
