/*
 * Declares the Retrofit endpoints the SDK calls: authentication, settings and game loading,
 * user-data clearing, file and page downloads, a multipart upload, and one batch endpoint per
 * metric type. Most methods take the server root as an encoded fullUrl path value that is prefixed
 * to a fixed relative path, so each call can go to whichever host the caller picks; the downloads
 * and the upload take the complete address through @Url instead. Each method returns an unexecuted
 * Call, and the caller decides whether to execute or enqueue it.
 */
package com.obrazo.sdk.networking;

import com.obrazo.sdk.networking.beans.request.AuthRequestModel;
import com.obrazo.sdk.networking.beans.request.CellInfoMetric;
import com.obrazo.sdk.networking.beans.request.ConnectionMetric;
import com.obrazo.sdk.networking.beans.request.CoverageMetric;
import com.obrazo.sdk.networking.beans.request.DataUsageMetric;
import com.obrazo.sdk.networking.beans.request.DeviceInfoMetric;
import com.obrazo.sdk.networking.beans.request.FileTransferMetric;
import com.obrazo.sdk.networking.beans.request.GameMetric;
import com.obrazo.sdk.networking.beans.request.PageLoadMetric;
import com.obrazo.sdk.networking.beans.request.TraceRouteMetric;
import com.obrazo.sdk.networking.beans.request.VideoMetric;
import com.obrazo.sdk.networking.beans.request.VoiceCallMetric;
import com.obrazo.sdk.networking.beans.request.WifiInfoMetric;
import com.obrazo.sdk.networking.beans.response.Game;
import com.obrazo.sdk.networking.beans.response.ProgressResponseBody;
import com.obrazo.sdk.networking.beans.response.Settings;
import com.obrazo.sdk.utils.Constants;

import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Url;

public interface ApiService {

  /**
   * encoded = true keeps the scheme and slashes in fullUrl from being percent-escaped. The
   * template appends the relative path directly, so fullUrl must end with a slash: a root of
   * "base/api/" gives "base/api/token".
   */
  @POST("{fullUrl}token")
  Call<ResponseBody> authorize(
      @Body AuthRequestModel body,
      @Path(value = "fullUrl", encoded = true) String fullUrl
  );

  /**
   * Same endpoint and body as authorize; TokenAuthenticator uses this method when it refreshes the
   * token for a rejected request.
   */
  @POST("{fullUrl}token")
  Call<ResponseBody> reauthorize(
      @Body AuthRequestModel body,
      @Path(value = "fullUrl", encoded = true) String fullUrl
  );

  @GET("{fullUrl}mobile/getMobileClientSettings")
  Call<Settings> loadSettings(
      @Path(value = "fullUrl", encoded = true) String fullUrl
  );

  @GET("{fullUrl}mobile/games")
  Call<List<Game>> loadGames(
      @Path(value = "fullUrl", encoded = true) String fullUrl
  );

  /**
   * A Void response keeps only the status code and discards any body.
   */
  @GET("{fullUrl}mobile/clearUserData")
  Call<Void> clearUserData(
      @Path(value = "fullUrl", encoded = true) String fullUrl
  );

  @Headers({Constants.CUSTOM_TIMEOUT})
  @GET
  Call<ProgressResponseBody> downloadFile(
      @Url String url
  );

  /**
   * no-cache makes any cache on the way, including OkHttp's own, revalidate with the origin, so
   * the page is fetched again rather than served from a stored copy.
   */
  @Headers("Cache-Control: no-cache")
  @GET
  Call<ResponseBody> downloadSite(
      @Url String url
  );

  /**
   * Multipart request with one part; the caller builds the MultipartBody.Part, including its form
   * name and media type, and passes the full target address.
   */
  @Headers({Constants.CUSTOM_TIMEOUT})
  @Multipart
  @POST
  Call<ResponseBody> uploadFile(
          @Url String fullUrl,
          @Part MultipartBody.Part file
  );

  /**
   * Each metric endpoint sends the whole list as one request body; an empty list still produces a
   * request.
   */
  @POST("{fullUrl}mobile/connection_metric")
  Call<Void> sendConnectionMetrics(
      @Body List<ConnectionMetric> body,
      @Path(value = "fullUrl", encoded = true) String fullUrl
  );

  /**
   * Coverage metrics are the only batch sent with PUT; every other metric endpoint uses POST.
   */
  @PUT("{fullUrl}mobile/coverage_metric")
  Call<Void> sendCoverageMetrics(
          @Body List<CoverageMetric> body,
          @Path(value = "fullUrl", encoded = true) String fullUrl
  );

  @POST("{fullUrl}mobile/page_load_metric")
  Call<Void> sendPageLoadMetrics(
      @Body List<PageLoadMetric> body,
      @Path(value = "fullUrl", encoded = true) String fullUrl
  );

  @POST("{fullUrl}mobile/file_transfer_metric")
  Call<Void> sendFileTransferMetrics(
          @Body List<FileTransferMetric> body,
          @Path(value = "fullUrl", encoded = true) String fullUrl
  );

  @POST("{fullUrl}mobile/video_metric")
  Call<Void> sendVideoMetrics(
          @Body List<VideoMetric> body,
          @Path(value = "fullUrl", encoded = true) String fullUrl
  );

  @POST("{fullUrl}mobile/game_metrics")
  Call<Void> sendGameMetrics(
          @Body List<GameMetric> body,
          @Path(value = "fullUrl", encoded = true) String fullUrl
  );

  @POST("{fullUrl}mobile/traceroute_metrics")
  Call<Void> sendTracerouteMetrics(
          @Body List<TraceRouteMetric> body,
          @Path(value = "fullUrl", encoded = true) String fullUrl
  );

  @POST("{fullUrl}mobile/cell_info_metric")
  Call<Void> sendCellInfoMetrics(
      @Body List<CellInfoMetric> body,
      @Path(value = "fullUrl", encoded = true) String fullUrl
  );

  @POST("{fullUrl}mobile/voice_call_metrics")
  Call<Void> sendVoiceCallMetrics(
          @Body List<VoiceCallMetric> body,
          @Path(value = "fullUrl", encoded = true) String fullUrl
  );

  @POST("{fullUrl}mobile/wifi_info_metric")
  Call<Void> sendWifiInfoMetrics(
          @Body List<WifiInfoMetric> body,
          @Path(value = "fullUrl", encoded = true) String fullUrl
  );

  @POST("{fullUrl}mobile/device_info_metrics")
  Call<Void> sendDeviceInfoMetrics(
      @Body List<DeviceInfoMetric> body,
      @Path(value = "fullUrl", encoded = true) String fullUrl
  );

  @POST("{fullUrl}mobile/data_usage_metric")
  Call<Void> sendDataUsageMetrics(
      @Body List<DataUsageMetric> body,
      @Path(value = "fullUrl", encoded = true) String fullUrl
  );
}
