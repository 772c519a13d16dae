/*
 * Declares the app's HTTP endpoints for Retrofit, which builds the implementation that the other
 * files obtain through ApiClient.createService. Methods returning Call are run by the caller with
 * enqueue or execute. The Observable and Single ones send their request when subscribed and emit
 * the result. Methods taking @Url use the given absolute address instead of the base URL. Paths
 * beginning with a slash resolve from the host root, and the others, such as rest2.php, resolve
 * relative to the base URL's path.
 */
package com.zalnevio.goodio;

import io.reactivex.Single;

import com.zalnevio.goodio.models.VideoItem;

import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.Query;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import io.reactivex.Observable;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;

import java.util.List;
import java.util.Map;

public interface ApiService {

    /**
     * Retrofit leaves out a query parameter whose value is null, so a null limit, category, words,
     * type or url is not sent. offset is an int and is always sent.
     */
    @GET("rest2.php")
    Call<List<VideoItem>> getFeed(@Query("feed") String feed,
                                       @Query("offset") int offset,
                                       @Query("limit") Integer limit,
                                       @Query("slug") String category,
                                       @Query("words") String words,
                                       @Query("userContentType") String type,
                                       @Query("url") String url);

    @POST("/api/User/EmailPaymentConfirmation")
    Observable<ResponseBody> emailPaymentConfirmation();

    @GET
    Call<String> fetchText(@Url String url);

    /**
     * Each map entry becomes one multipart part named by its key. ProfileFragment.saveProfile and
     * PushRegistrar.registerDevice fill the map with plain-text bodies.
     */
    @POST
    @Multipart
    Call<String> postForm(@Url String url, @PartMap Map<String, RequestBody> map);

    @POST
    @Multipart
    Observable<JsonObject> uploadFile(@Url String url, @Part MultipartBody.Part file, @Part("name") RequestBody name);

    @POST("account/content?a=delete")
    @FormUrlEncoded
    Observable<JsonObject> deleteContent(@Query("apiKey") String apiKey, @Field("fid") Integer fid);

    @GET
    Call<JsonObject> fetchJson(@Url String url);

    @GET("rest2.php")
    Call<JsonArray> fetchRest(@Query("url") String url);

    @POST
    @Multipart
    Call<JsonObject> postJson(@Url String url, @PartMap Map<String, RequestBody> map);

    @POST("/api/Media/SetVideoData")
    @FormUrlEncoded
    Observable<JsonObject> setVideoData(@FieldMap Map<String, String> map, @Query("mid") Integer mid, @Query("sid") String sid);

    @POST("/api/Media/UploadClosedCaptions")
    @Multipart
    Observable<JsonObject> uploadClosedCaptions(@Part MultipartBody.Part filePart, @Part("filename") RequestBody fileName, @Part("language") RequestBody language, @Query("mid") Integer mid, @Query("sid") String sid, @Query("filename") String captionName, @Query("apiKey") String apiKey);

    @GET("/api/Media/GetClosedCaptions")
    Observable<JsonObject> getClosedCaptions(@Query("mid") Integer mid,
                              @Query("sid") String sid, @Query("language") String language,
                              @Query("apiKey") String apiKey);

    @GET("/api/Media/ContentAgreement")
    @Streaming
    Single<retrofit2.Response<ResponseBody>> getContentAgreement(@Query("mid") Integer mediaId, @Query("sid") String sid);

    @GET("/api/User/GetSubscriptions")
    Observable<JsonObject> getSubscriptions();

    @GET("login.php")
    Call<String[]> login(@Query("gus") String gus);

    /**
     * ProfileFragment uses this to fetch the country list, where each element holds countryName
     * and countryID.
     */
    @GET
    Call<List<JsonObject>> fetchJsonList(@Url String url);
}
