/*
 * Wraps one shared OkHttpClient for blocking GET and POST calls that return the response body as
 * text. Both methods run on the caller's thread, so callers such as DeviceUtil's capacity query
 * invoke them from a pool thread. Any status outside 2xx closes the response and surfaces as
 * IOException, the same type as network failures.
 */
package com.ms.smartsoundbox.TVDevice;

import com.ms.smartsoundbox.utils.Logger;

import java.io.IOException;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HttpUtil {
    private static final String TAG = "HttpUtil";
    private static OkHttpClient client = new OkHttpClient();


    /**
     * get 请求，同步方式
     *
     * @param url
     * @param params
     */

    public static String httpGet(String url, Map<String, String> params) throws IOException {
        // Each entry becomes key=value in the map's iteration order, joined by '&', and the
        // trailing '&' is cut: {a=1, b=2} turns url into url?a=1&b=2. Keys and values are appended
        // exactly as given.
        if (params != null && !params.isEmpty()) { // 当发送的数据不为空时
            StringBuilder param = new StringBuilder(url + "?");
            for (Map.Entry<String, String> entry : params.entrySet()) { // 循环遍历添加参数
                param.append(entry.getKey()).append("=").append(entry.getValue()).append("&");
            }
            url = param.substring(0, param.length() - 1); // 去除最后一个&符
        }
        Logger.i(TAG, "httpGet: url = " + url);
        Request request = new Request.Builder().url(url).build();
        Response response = client.newCall(request).execute();
        if (!response.isSuccessful()) {
            response.close();
            throw new IOException("Unexpected code " + response);
        }
        // string() reads the whole body into memory and closes the response.
        return response.body().string();
    }


    /**
     * post请求，同步方式
     *
     * @param url
     * @param data
     * @return
     */
    public static String httpPost(String url, String data) throws IOException {
        // The data string goes out unchanged as the request body, labelled with a JSON UTF-8
        // content type.
        RequestBody body = FormBody.create(MediaType.parse("application/json; charset=utf-8"), data);
        Logger.d(TAG, "httpPost data= " + data);
        Request request = new Request.Builder().url(url).post(body).build();
        Logger.i(TAG, "httpPost: " + request.toString());
        Logger.i(TAG, "httpPost: " + request.body().toString());


        Response response = client.newCall(request).execute();
        if (!response.isSuccessful()) {
            response.close();
            throw new IOException("Unexpected code " + response);
        }
        Logger.d(TAG, "" + response.code());
        return response.body().string();
    }

}
