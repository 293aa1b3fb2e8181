/*
 * Lazily builds one Retrofit client for the HiCloudSDKWrapper.DOMAI_SESSION host and hands out the
 * RequestService proxy generated over it. The first getService call constructs everything, and
 * later calls reuse that instance.
 */
package com.ms.smartsoundbox.network;

import com.ms.smartsoundbox.utils.HiCloudSDKWrapper;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * 网络请求封装，retrofit
 *
 */

public class HttpService {
    private static HttpService httpService;
    private final RequestService requestService;

    public static HttpService getService () {
        if (httpService == null) {
            httpService = new HttpService();
        }

        return httpService;
    }

    private HttpService () {
        // Connect, read and write may each wait up to 300 seconds (five minutes), and OkHttp
        // retries failed connections.
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .retryOnConnectionFailure(true)
                .connectTimeout(300, TimeUnit.SECONDS)
                .readTimeout(300, TimeUnit.SECONDS)
                .writeTimeout(300, TimeUnit.SECONDS);

        // The scalars converter delivers each response as a raw String.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(HiCloudSDKWrapper.DOMAI_SESSION)
                .addConverterFactory(ScalarsConverterFactory.create())
                .client(builder.build())
                .build();

        requestService = retrofit.create(RequestService.class);
    }

    public RequestService getRequestService() {
        return requestService;
    }
}
