/*
 * Lazy singleton around one OkHttpClient with 15-second connect and read timeouts and BASIC
 * logging routed through HttpLogger to Logger.d. post builds a form body from the given map and
 * runs the call synchronously on the calling thread.
 */
package com.ms.smartsoundbox.utils;

import android.content.Context;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

/**
 * Synchronous form posts (speaker firmware version check). Call off the main thread.
 */
public class HttpServiceFactory {
    private static final String TAG = "HttpServiceFactory";
    private static HttpServiceFactory sInstance;
    private final OkHttpClient mClient;

    private HttpServiceFactory() {
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor(new HttpLogger());
        // BASIC logs the request and response lines with code and timing, not headers or bodies.
        logging.setLevel(HttpLoggingInterceptor.Level.BASIC);
        mClient = new OkHttpClient.Builder().connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS).addInterceptor(logging).build();
    }

    public static synchronized HttpServiceFactory getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new HttpServiceFactory();
        }
        return sInstance;
    }

    /**
     * @return the response body of a 2xx answer, else null
     */
    public String post(String url, HashMap<String, String> params) {
        FormBody.Builder form = new FormBody.Builder();
        // Null params send an empty form; entries with null values are left out.
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (e.getValue() != null) {
                    form.add(e.getKey(), e.getValue());
                }
            }
        }
        Request request = new Request.Builder().url(url).post(form.build()).build();
        // try-with-resources closes the response, freeing the connection on every path.
        try (Response response = mClient.newCall(request).execute()) {
            if (response.isSuccessful() && response.body() != null) {
                return response.body().string();
            }
            // Non-2xx answers, and 2xx answers without a body, are logged with the code and give
            // null.
            Logger.e(TAG, "post " + url + " failed: " + response.code());
        } catch (IOException e) {
            // Network failures and timeouts also end in null.
            Logger.e(TAG, "post " + url + " failed", e);
        }
        return null;
    }

    public static class HttpLogger implements HttpLoggingInterceptor.Logger {
        @Override
        public void log(String message) {
            Logger.d(TAG, message);
        }
    }
}
