/*
 * Holds the single content string that Gson reads from a JSON object's content key.
 */
package com.obrazo.networking.beans.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class About {
    @SerializedName("content")
    @Expose
    public String content;
}
