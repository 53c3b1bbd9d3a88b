/*
 * Country response: detected and default arrive as strings, and list holds one CountryBean per
 * entry. The default key maps to _default because default is a reserved word in Java.
 */
package com.obrazo.networking.beans.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Countries {
    @SerializedName("detected")
    @Expose
    public String detected;
    @SerializedName("default")
    @Expose
    public String _default;
    @SerializedName("list")
    @Expose
    public List<CountryBean> list = null;
}
