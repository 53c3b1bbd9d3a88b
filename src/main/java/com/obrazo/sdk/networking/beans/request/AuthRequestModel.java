package com.obrazo.sdk.networking.beans.request;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * Body of POST {settingsUrl}token; the server answers with the token as plain text.
 */
@Data
@Accessors(fluent = true)
public class AuthRequestModel {
    public String mobileClientId;
    public String clientKey;
    public String os;
    public String deviceBrand;
    public String deviceModel;
    public String deviceVersion;
    public String networkMcc;
    public String appId;
    /**
     * Type allocation code: the first eight digits of the device IMEI.
     */
    public String tac;
}
