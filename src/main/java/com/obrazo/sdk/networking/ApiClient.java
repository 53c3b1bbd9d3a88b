package com.obrazo.sdk.networking;

import com.obrazo.modules.ApiModule;
import com.obrazo.sdk.workers.TrackingManager;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Authenticator;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the measurement SDK's ApiService once: Retrofit with Gson on an OkHttp client set up as
 * ApiModule sets up the app's (raw-token Authorization header, TokenAuthenticator, TLS 1.2 socket
 * factory and connection specs, 60 s timeouts). Every endpoint carries its own full URL, so the
 * base URL only has to be valid: the SDK default URL (system property obrazo.metricsUrl).
 */
public class ApiClient {

    private static final String CUSTOM_TIMEOUT_HEADER = "CustomTimeout";

    public static volatile ApiService apiService;

    public static ApiService apiService() {
        if (apiService == null) {
            synchronized (ApiClient.class) {
                if (apiService == null) {
                    apiService = create();
                }
            }
        }
        return apiService;
    }

    private static ApiService create() {
        String baseUrl = System.getProperty("obrazo.metricsUrl", "https://metrics-receiver.example/");
        // Only the module's provider methods are used; its context serves the app API's offline
        // cache, which the SDK does not use.
        ApiModule module = new ApiModule(baseUrl, TrackingManager.context());

        TokenAuthenticator tokenAuthenticator = new TokenAuthenticator();
        // The token request itself is never re-authorized: a 401 on it ends that call instead of
        // asking for another token from inside the token call.
        Authenticator authenticator = (route, response) ->
                isTokenRequest(response.request()) ? null : tokenAuthenticator.authenticate(route, response);

        OkHttpClient client = new OkHttpClient.Builder()
                .readTimeout(60000, TimeUnit.MILLISECONDS)
                .writeTimeout(60000, TimeUnit.MILLISECONDS)
                .connectTimeout(60000, TimeUnit.MILLISECONDS)
                .retryOnConnectionFailure(true)
                .addInterceptor(ApiModule::addAuthorizationHeader)
                .addInterceptor(ApiClient::applyCustomTimeout)
                .authenticator(authenticator)
                .sslSocketFactory(module.sslSocketFactory(), module.x509TrustManager())
                .connectionSpecs(module.connectionSpecs())
                .build();

        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .client(client)
                .build()
                .create(ApiService.class);
    }

    /**
     * POST .../token, used by authorize and reauthorize.
     */
    private static boolean isTokenRequest(Request request) {
        return "POST".equals(request.method()) && request.url().encodedPath().endsWith("/token");
    }

    /**
     * A "CustomTimeout: n" header (seconds, 0 = none) replaces the connect, read and write
     * timeouts of that call; the header itself is not sent.
     */
    private static Response applyCustomTimeout(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        String value = request.header(CUSTOM_TIMEOUT_HEADER);
        if (value == null) {
            return chain.proceed(request);
        }
        int seconds;
        try {
            seconds = Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return chain.proceed(request);
        }
        return chain.withConnectTimeout(seconds, TimeUnit.SECONDS)
                .withReadTimeout(seconds, TimeUnit.SECONDS)
                .withWriteTimeout(seconds, TimeUnit.SECONDS)
                .proceed(request.newBuilder().removeHeader(CUSTOM_TIMEOUT_HEADER).build());
    }
}
