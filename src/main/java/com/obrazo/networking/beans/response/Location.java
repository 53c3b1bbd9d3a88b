/*
 * Country and city identifiers and names read from camelCase keys, all four kept as strings,
 * cityId included.
 */
package com.obrazo.networking.beans.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Location {

    @SerializedName("countryCode")
    @Expose
    public String countryCode;
    @SerializedName("countryName")
    @Expose
    public String countryName;
    @SerializedName("cityId")
    @Expose
    public String cityId;
    @SerializedName("cityName")
    @Expose
    public String cityName;
}
