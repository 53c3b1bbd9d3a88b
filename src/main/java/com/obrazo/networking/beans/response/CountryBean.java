/*
 * One country entry whose name, mcc and code are all kept as strings, exactly as the JSON sends
 * them.
 */
package com.obrazo.networking.beans.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CountryBean {
    @SerializedName("name")
    @Expose
    public String name;
    @SerializedName("mcc")
    @Expose
    public String mcc;
    @SerializedName("code")
    @Expose
    public String code;
}
