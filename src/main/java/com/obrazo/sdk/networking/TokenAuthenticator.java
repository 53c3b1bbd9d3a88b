/*
 * Answers OkHttp authentication challenges by fetching a new token synchronously and replaying the
 * failed request with it. Each attempt gathers device data and stored client identifiers into an
 * AuthRequestModel and posts it to the settings host. On success it saves the response body as the
 * token and sets it as the Authorization header. A per-instance counter stops retrying after three
 * attempts that bring no new token.
 */
package com.obrazo.sdk.networking;

import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obrazo.sdk.networking.beans.request.AuthRequestModel;
import com.obrazo.sdk.utils.Constants;
import com.obrazo.sdk.utils.PreferencesManager;
import com.obrazo.sdk.utils.SettingsManager;
import com.obrazo.sdk.utils.ThreadPoolProvider;
import com.obrazo.sdk.utils.TrackingHelper;
import com.obrazo.sdk.workers.TrackingManager;

import java.io.IOException;

import okhttp3.Authenticator;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.Route;

public class TokenAuthenticator implements Authenticator {

    @Nullable
    @Override
    public Request authenticate(@NonNull Route route, @NonNull Response response) throws IOException {
        // Returning null tells OkHttp to give up and hand the last response to the caller. The
        // counter is reset only when a token arrives, so failures add up across all calls made
        // through this instance.
        if (retryCount >= 3) {
            return null;
        }

        retryCount++;

        PreferencesManager preferencesManager = PreferencesManager.getInstance();

        final String deviceModel  = Build.MODEL;
        final String deviceBrand = Build.MANUFACTURER;
        final String deviceVersion = Build.VERSION.RELEASE;

        // Device info is stored on a pool thread and may finish after the auth request goes out;
        // the request itself uses the Build values directly.
        ThreadPoolProvider.getInstance().addCallable(() -> {
            return initDeviceInfo(deviceModel, deviceBrand, deviceVersion);
        });

        AuthRequestModel authRequest = new AuthRequestModel();
        authRequest.mobileClientId(preferencesManager.getMobileClientId(TrackingManager.context()));
        authRequest.clientKey(preferencesManager.getClientKey());
        authRequest.os(Constants.OS);
        authRequest.deviceBrand(deviceBrand);
        authRequest.deviceModel(deviceModel);
        authRequest.deviceVersion(deviceVersion);
        authRequest.networkMcc(TrackingHelper.getInstance().getNetworkMcc(TrackingManager.context()));
        authRequest.appId(TrackingManager.context().getApplicationContext().getPackageName());
        authRequest.tac(TrackingHelper.getInstance().getTac(TrackingManager.context()));

        retrofit2.Call<ResponseBody> authRequestCall = ApiClient.apiService().reauthorize(
                authRequest,
                UrlProvider.getSettingUrl(SettingsManager.getInstance().getSettings())
        );

        // execute blocks the OkHttp thread handling the challenge until the token reply arrives.
        retrofit2.Response<ResponseBody> authResponse = authRequestCall.execute();
        if (!authResponse.isSuccessful()) {
            // A rejected refresh returns the original request, which OkHttp sends again unchanged;
            // the attempt still counts toward the limit.
            return response.request();
        }

        String token;
        ResponseBody responseBody = authResponse.body();
        if (responseBody != null) {
            // The whole body text is the token and is used as the header value with no prefix;
            // string() reads and closes the body.
            token = responseBody.string();
        } else {
            token = null;
        }
        if (token != null) {
            retryCount = 0;
            PreferencesManager.getInstance().putToken(token);

            return response.request().newBuilder().header("Authorization", token).build();
        }

        return response.request();
    }

    public int retryCount = 0;

    public static String initDeviceInfo(String deviceModel, String deviceBrand, String deviceVersion) throws Exception {
        PreferencesManager.getInstance().initDevice(deviceModel, deviceBrand, deviceVersion);
        return null;
    }
}
