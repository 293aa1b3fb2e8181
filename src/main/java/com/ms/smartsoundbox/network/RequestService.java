/*
 * Declares the HTTP calls that Retrofit turns into Call<String> requests. The clients in
 * HttpService and HttpService2 both implement this interface, and each call's path resolves
 * against the base URL of whichever client built the proxy.
 */
package com.ms.smartsoundbox.network;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * retrofit请求
 *
 */
public interface RequestService {

    /**
     * The leading slash makes this path replace the base URL's path, so the call goes to
     * /aicloud_d1/api/dialquery on the client's host, with params and flag sent as form fields.
     */
    @FormUrlEncoded
    @POST("/aicloud_d1/api/dialquery")
    Call<String> getSession(@Field("params") String params, @Field("flag") String flag);


    @GET("addDevice")
    Call<String> addDevice(@Query("deviceTypeId") int deviceTypeId, @Query("brandId") int brandId
            ,@Query("accessToken") String accessToken,@Query("version") String version,@Query("timeStamp") long timeStamp);

    // 上传电视频道
    @Headers({"Content-Type: application/json","Accept: application/json"})
    @POST("uploadTvChannel")
    Call<String> uploadTvChannel(@Query("accessToken") String accessToken, @Query("version") String version
            , @Query("timeStamp") long timeStamp, @Body RequestBody body);

    @Headers({"Content-Type: application/json","Accept: application/json"})
    @POST("uploadRemote")
    Call<String> uploadRemote(@Query("accessToken") String accessToken, @Query("version") String version
            , @Query("timeStamp") long timeStamp, @Body RequestBody body);

}
