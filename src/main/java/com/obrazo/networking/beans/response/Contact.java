/*
 * Holds the content string Gson reads from the content key, the same shape as About.
 */
package com.obrazo.networking.beans.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Contact {
    @SerializedName("content")
    @Expose
    public String content;
}
