/*
 * Holds only the national rankings, read from the national key.
 */
package com.obrazo.networking.beans.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Ranks {
    @SerializedName("national")
    @Expose
    public National national;
}
