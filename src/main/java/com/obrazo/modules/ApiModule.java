/*
 * Dagger module that assembles the HTTP stack: a Retrofit ApiService built on one OkHttpClient,
 * which is fed an authorization interceptor, an authenticator, an SSL socket factory with trust
 * manager, and a list of connection specs from the other providers here. Each outgoing request
 * first passes the token interceptor, which adds an Authorization header from PreferencesManager.
 * It then passes the offline interceptor, which uses the context to check connectivity and, when
 * offline, can answer requests marked with a Reviews or Countries header from JSON cached in
 * PreferencesManager. Requests not answered from cache go to the network with 60-second timeouts.
 */
package com.obrazo.modules;

import android.content.Context;
import android.text.TextUtils;

import com.obrazo.networking.ApiService;
import com.obrazo.sdk.networking.FullX509TrustManager;
import com.obrazo.sdk.networking.TLSSocketFactory;
import com.obrazo.sdk.networking.TokenAuthenticator;
import com.obrazo.sdk.utils.PreferencesManager;
import com.obrazo.utils.Utils;

import dagger.Module;
import dagger.Provides;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.inject.Named;
import javax.inject.Singleton;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Authenticator;
import okhttp3.ConnectionSpec;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.TlsVersion;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

@Module
public class ApiModule {

    /**
     * Used only by interceptOffline to ask Utils whether a network is available.
     */
    public final Context context;

    /**
     * Read when apiService builds Retrofit, so a later change does not affect an already built
     * service. Retrofit rejects a base URL whose path does not end in a slash.
     */
    public String baseUrl;

    /**
     * Qualifier name tying tokenInterceptor's output to the okHttpClient parameter; both sides
     * must use this same string or Dagger cannot match the Interceptor binding. Being final with a
     * literal value makes it a constant that annotations in this class can use.
     */
    public final String tokenAuthorizationInterceptorName = "tokenAuthorizationInterceptor";

    public ApiModule(String baseUrl, Context context) {
        this.baseUrl = baseUrl;
        this.context = context;
    }

    @Provides
    @Singleton
    public ApiService apiService(OkHttpClient client) {
        // Gson turns JSON bodies into the return types declared in ApiService, and the RxJava 2
        // adapter lets its methods return RxJava types instead of Call.
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(client)
                .build()
                .create(ApiService.class);
    }

    @Provides
    @Singleton
    public OkHttpClient okHttpClient(@Named(tokenAuthorizationInterceptorName) Interceptor interceptor,
                              Authenticator authenticator,
                              SSLSocketFactory sslSocketFactory,
                              X509TrustManager trustManager,
                              List<ConnectionSpec> spec) {
        // Application interceptors run in the order added, so the Authorization header is already
        // on the request when interceptOffline decides whether to answer from cache; a cached
        // offline answer never reaches the network. OkHttp consults the authenticator when a
        // response asks for authentication, such as a 401.
        return new OkHttpClient.Builder()
                .readTimeout(60000, TimeUnit.MILLISECONDS)
                .writeTimeout(60000, TimeUnit.MILLISECONDS)
                .connectTimeout(60000, TimeUnit.MILLISECONDS)
                .retryOnConnectionFailure(true)
                .addInterceptor(interceptor)
                .addInterceptor(this::interceptOffline)
                .authenticator(authenticator)
                .sslSocketFactory(sslSocketFactory, trustManager)
                .connectionSpecs(spec)
                .build();
    }

    @Provides
    @Singleton
    public List<ConnectionSpec> connectionSpecs() {
        // Keeps the MODERN_TLS cipher suites but limits the protocol to TLS 1.2.
        ConnectionSpec modernTlsSpec = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                .tlsVersions(TlsVersion.TLS_1_2)
                .build();

        // Order sets preference: the TLS 1.2 spec first, then the wider COMPATIBLE_TLS fallback.
        // CLEARTEXT is what allows plain http URLs, which OkHttp refuses without it.
        List<ConnectionSpec> specList = new ArrayList<>();
        specList.add(modernTlsSpec);
        specList.add(ConnectionSpec.COMPATIBLE_TLS);
        specList.add(ConnectionSpec.CLEARTEXT);
        return specList;
    }

    @Provides
    @Singleton
    public SSLSocketFactory sslSocketFactory() {
        SSLContext sslContext = null;
        try {
            sslContext = SSLContext.getInstance("TLSv1.2");
            // Null arguments make the context use the platform's default key managers, trust
            // managers and random source.
            sslContext.init(null, null, null);
        } catch (NoSuchAlgorithmException | KeyManagementException e) {
            e.printStackTrace();
        }
        return new TLSSocketFactory(sslContext.getSocketFactory());
    }

    @Provides
    @Singleton
    public X509TrustManager x509TrustManager() {
        try {
            return new FullX509TrustManager(null);
        } catch (NoSuchAlgorithmException | KeyStoreException e) {
            e.printStackTrace();
        }
        // A null returned here is rejected by ApiModule_ProvideX509TrustManagerFactory, which
        // throws instead of handing null to okHttpClient.
        return null;
    }

    @Provides
    @Singleton
    public Authenticator authenticator() {
        return new TokenAuthenticator();
    }


    @Provides
    @Singleton
    @Named(tokenAuthorizationInterceptorName)
    public Interceptor tokenInterceptor() {
        // The method reference fits Interceptor's single intercept method, so
        // addAuthorizationHeader runs for every request of the client.
        return ApiModule::addAuthorizationHeader;
    }

    /**
     * Reads the token from PreferencesManager on each call, so a newly stored token applies from
     * the next request with no client rebuild. The token is sent as the whole header value, with
     * no scheme prefix added here; a null or empty token leaves the request unchanged.
     */
    public static Response addAuthorizationHeader(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        Request.Builder builder = request.newBuilder();
        String token = PreferencesManager.getInstance().getToken();
        if (!TextUtils.isEmpty(token)) {
            // addHeader appends rather than replaces, so a request that already has an
            // Authorization header would carry two.
            builder.addHeader("Authorization", token);
            return chain.proceed(builder.build());
        }

        return chain.proceed(request);
    }

    // When offline, answers marked requests from the cached JSON instead of the network
    private Response interceptOffline(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        // With a connection the request always goes to the network, even if a cache entry exists.
        if (Utils.getInstance().isNetworkAvailable(context)) {
            return chain.proceed(request);
        } else {
            String reviewsHeader = request.header("Reviews");
            String countriesHeader = request.header("Countries");
            String json = "";
            // Unmarked requests still go on to the network while offline, so their outcome is
            // whatever that attempt gives.
            if (TextUtils.isEmpty(reviewsHeader) && TextUtils.isEmpty(countriesHeader)) {
                return chain.proceed(request);
            }

            // Reviews wins when both headers are present; only the header's presence matters, not
            // its value.
            if (!TextUtils.isEmpty(reviewsHeader)) {
                MediaType contentType = MediaType.parse("application/json");
                // The cache is looked up by Utils.getInstance().iso, so the answer is the ranks
                // stored for that value.
                json = PreferencesManager.getInstance().getCachedRanksByCountry(Utils.getInstance().iso);
                // Only null counts as a miss; a cached empty string is returned as a 200 with an
                // empty body.
                if (json != null) {
                    ResponseBody body = ResponseBody.create(contentType, json);
                    // Response.Builder needs a non-null message to build, hence the empty string;
                    // the synthetic 200 makes callers handle cached JSON like a normal reply.
                    return new Response.Builder()
                            .request(request)
                            .protocol(Protocol.HTTP_1_1)
                            .code(200).message("")
                            .build()
                            .newBuilder()
                            .body(body)
                            .build();
                }
            } else if (!TextUtils.isEmpty(countriesHeader)) {
                MediaType contentType = MediaType.parse("application/json");
                json = PreferencesManager.getInstance().getCountriesJson();
                if (json != null) {
                    ResponseBody body = ResponseBody.create(contentType, json);
                    return new Response.Builder()
                            .request(request)
                            .protocol(Protocol.HTTP_1_1)
                            .code(200).message("")
                            .build()
                            .newBuilder()
                            .body(body)
                            .build();
                }
            }

            // On a cache miss the request still goes to the network despite being offline.
            return chain.proceed(request);
        }
    }
}
