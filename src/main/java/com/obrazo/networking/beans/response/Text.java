/*
 * Same four string keys as ScoreCategory, id, descr, caption and icon, in a separate type.
 */
package com.obrazo.networking.beans.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Text {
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
