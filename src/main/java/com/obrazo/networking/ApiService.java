/*
 * Declares the Retrofit endpoints the app calls for country lists, operator rankings, review
 * pages, contact messages, review and rate submissions, an about text and metrics uploads. Paths
 * are relative, so they resolve against the base URL of the Retrofit instance that builds the
 * implementation. Observable and Single results send nothing until subscribed. Call results do
 * nothing until the caller runs execute or enqueue.
 */
package com.obrazo.networking;

import com.obrazo.networking.beans.request.ContactRequestModel;
import com.obrazo.networking.beans.request.RateRequestModel;
import com.obrazo.networking.beans.request.ReviewRequestModel;
import com.obrazo.networking.beans.response.Countries;
import com.obrazo.networking.beans.response.Rank;
import com.obrazo.networking.beans.response.Review;
import com.obrazo.sdk.networking.beans.request.DeviceInfoMetric;

import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface ApiService {

    @GET("countries")
    @Headers({"Countries:0"})
    Observable<Countries> getCountries();

    @GET("ranks/{iso}")
    @Headers({"Reviews:0"})
    Single<Rank> getRanks(@Path("iso") String iso,
                          @Query("lang") String lang);

    /**
     * Same ranks/all request as getRanksCash, but as a Call that can be executed synchronously.
     * Both return the raw ResponseBody unparsed, which must be closed after reading.
     */
    @GET("ranks/all")
    Call<ResponseBody> getRanksCache();

    @GET("ranks/all")
    Single<ResponseBody> getRanksCash();

    @GET("reviews/{iso}")
    Single<Review> getReviews(@Path("iso") String iso);

    @GET("reviews/{iso}")
    Single<Review> getReviews(@Path("iso") String iso,
                              @Query("page") int page);

    @POST("contact")
    Call<ResponseBody> sendContactUs(@Body ContactRequestModel body);

    @POST("operator/review/{id}")
    Single<ResponseBody> sendReview(@Path("id") String id,
                                    @Body ReviewRequestModel body);

    @POST("operator/rate/{id}")
    Single<ResponseBody> sendRate(@Path("id") String id,
                                  @Body RateRequestModel body);

    @GET("about")
    Call<Map<String, String>> getAbout(@Query("lang") String lang);

    /**
     * fullUrl is inserted without percent-encoding, so it may contain slashes: v2/ yields
     * v2/mobile/device_info_metrics. A prefix without a trailing slash runs straight into mobile.
     */
    @POST("{fullUrl}mobile/device_info_metrics")
    Call<Void> sendDeviceInfoMetrics(@Body List<DeviceInfoMetric> deviceInfoMetric, @Path(value = "fullUrl", encoded = true) String fullUrl);

    @POST("{fullUrl}mobile/voice_call_metrics")
    Call<Void> sendVoiceCallMetrics(@Body List<DeviceInfoMetric> voiceCallMetric, @Path(value = "fullUrl", encoded = true) String fullUrl);

}
