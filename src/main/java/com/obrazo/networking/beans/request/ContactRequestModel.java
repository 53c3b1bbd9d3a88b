/*
 * Carries the contact form body: Gson writes name, email and message under the same JSON keys.
 * Lombok's fluent accessors let callers chain setters, as in new
 * ContactRequestModel().name(n).email(e).
 */
package com.obrazo.networking.beans.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(fluent = true)
public class ContactRequestModel {

    @SerializedName("name")
    @Expose
    public String name;
    @SerializedName("email")
    @Expose
    public String email;
    @SerializedName("message")
    @Expose
    public String message;
}
