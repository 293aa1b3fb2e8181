/*
 * Builds a second shared Retrofit client whose base is the /ir/ path on the cloud domain, and logs
 * every request and response in full with access tokens masked. RequestService's relative paths
 * resolve under this base, so addDevice becomes /ir/addDevice on that host. The domain is read
 * once, when getService first constructs the instance, so later changes to CloudConfigs do not
 * reach this client.
 */
package com.ms.smartsoundbox.network;

import com.ms.smartsoundbox.cloud.CloudConfigs;
import com.ms.smartsoundbox.utils.Logger;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * 网络请求封装，retrofit
 *
 */

public class HttpService2 {
    private static HttpService2 httpService;
    private final RequestService requestService;

    public static HttpService2 getService () {
        if (httpService == null) {
            httpService = new HttpService2();
        }
        return httpService;
    }

    private HttpService2 () {
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .retryOnConnectionFailure(true)
                .connectTimeout(300, TimeUnit.SECONDS)
                .readTimeout(300, TimeUnit.SECONDS)
                .writeTimeout(300, TimeUnit.SECONDS);

        // The regex replaces everything after accessToken= up to the next & or whitespace, so
        // accessToken=abc&version=1 is logged as accessToken=***&version=1.
        HttpLoggingInterceptor logInterceptor = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
            @Override
            public void log(String message) {
                // 隐藏日志中的 accessToken
                Logger.e("RetrofitLog", "retrofitBack = "
                        + message.replaceAll("accessToken=[^&\\s]*", "accessToken=***"));
            }
        });
        // BODY level writes the headers and full bodies of requests and responses through the
        // logger above.
        logInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        OkHttpClient httpClient = builder.addInterceptor(logInterceptor).build();


        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("http://" + CloudConfigs.getDomain() + "/ir/")
                .client(httpClient)
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();

        requestService = retrofit.create(RequestService.class);
    }

    public RequestService getRequestService() {
        return requestService;
    }
}
