/*
 * Sends the cloud's third-party platform requests: platform list, platform detail, cancel grant,
 * device discovery and setting the home, plus a GET to an OAuth callback URL. Each public request
 * method builds a JSON body and passes it with an action tag to postData. postData picks the URL
 * path from the tag, adds the account token header and enqueues the call on one shared
 * OkHttpClient. The reply is parsed with Gson into a type chosen by the same tag and delivered
 * through IOTDataCallBack on OkHttp's background thread. The tag is passed with every result, so
 * one callback object can serve several requests. One instance per process is created lazily, and
 * its client retries unsuccessful HTTP responses through RetryIntercepter.
 */
package com.ms.smartsoundbox.smarthome.aiot;

import android.content.Context;

import com.google.gson.Gson;
import com.zalmevik.ms.fly2tv.account.SignonManager;
import com.ms.smartsoundbox.cloud.CloudConfigs;
import com.ms.smartsoundbox.smarthome.aiot.data.DataPlatformDetail;
import com.ms.smartsoundbox.smarthome.aiot.data.DataPlatformTypeItem;
import com.ms.smartsoundbox.smarthome.aiot.data.IOTBaseResp;
import com.ms.smartsoundbox.smarthome.aiot.data.PlatformDetailResp;
import com.ms.smartsoundbox.smarthome.aiot.data.PlatformTypeListResp;
import com.ms.smartsoundbox.utils.Logger;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class IOTContentUtilJhl {

    private static final String TAG = "IOTContentUtilJhl";
    /**
     * Zero-length array used only as the lock object in getInstance.
     */
    private static final byte[] LOCKER = new byte[0];
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static IOTContentUtilJhl mInstance;
    /**
     * Holds the context from the first getInstance call. Contexts passed on later calls are
     * ignored.
     */
    private Context mContext;
    private OkHttpClient mOkHttpClient;

    /**
     * Each constant names one request. postData maps it to a URL path and a response type, and
     * callbacks receive it back so they can tell replies apart.
     */
    public enum IOT_ACTION_NAME {
        THIRD_PLATFORM_LIST,// 获取可接入平台列表
        THIRD_PLATFORM_DETAIL,// 获取平台详情
        THIRD_OAUTH_CALLBACK,// 第三方授权回调
        THIRD_DISCOVER,// 发现设备
        THIRD_CANCEL_GRANT,// 取消第三方授权
        THIRD_SET_HOME// 关联住宅
    }

    /**
     * Gives each thread its own SimpleDateFormat, since instances of that class must not be shared
     * across threads. 'T' and 'Z' are literal characters in the pattern.
     */
    private ThreadLocal<DateFormat> threadLocal = new ThreadLocal<DateFormat>() {
        @Override
        protected DateFormat initialValue() {
            return new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'");
        }
    };

    /**
     * Double-checked locking: the outer check skips the lock once the instance exists, and the
     * inner check stops two racing threads from each creating one.
     */
    public static IOTContentUtilJhl getInstance(Context context) {
        if (mInstance == null) {
            synchronized (LOCKER) {
                if (mInstance == null) {
                    mInstance = new IOTContentUtilJhl();
                    mInstance.mContext = context;
                }
            }
        }
        return mInstance;
    }

    /**
     * Timeouts are 5 s to connect, 30 s to read and 60 s to write, and they apply to each attempt.
     * With RetryIntercepter(3), one call can make up to 4 attempts.
     */
    private IOTContentUtilJhl() {
        OkHttpClient.Builder mBuilder = new OkHttpClient.Builder();
        mBuilder.readTimeout(30000, TimeUnit.MILLISECONDS);
        mBuilder.connectTimeout(5000, TimeUnit.MILLISECONDS);
        mBuilder.writeTimeout(60000, TimeUnit.MILLISECONDS);
        mOkHttpClient = mBuilder.addInterceptor(new RetryIntercepter(3)).build();

    }

    /**
     * The token is read afresh for every request, so a new sign-on is used from the next call
     * onward.
     */
    private String getToken() {
        return SignonManager.getInstance().getSingonInfo().getToken();
    }

    /**
     * 缓存家庭id到云端
     */
    public void sendHomeIdToCloud(long homeId, IOTDataCallBack<Boolean> callBack) {
        // Body is {"homeid": <homeId>}. The callback receives true only when the reply's
        // resultCode is 0.
        Logger.d(TAG, " sendHomeIdToCloud >>> " + homeId);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("homeid", homeId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String jsonStr = jsonObject.toString();
        RequestBody body = RequestBody.create(JSON, jsonStr);
        postData(body, IOT_ACTION_NAME.THIRD_SET_HOME, callBack);
    }

    /**
     * 获取可接入第三方平台列表
     */
    public void getThirdPlatformList(IOTDataCallBack callBack) {
        Logger.d(TAG, " getThirdPlatformList >>> ");
        JSONObject jsonObject = new JSONObject();
        // The list request sends an empty JSON object, "{}".
        String jsonStr = jsonObject.toString();
        RequestBody body = RequestBody.create(JSON, jsonStr);
        postData(body, IOT_ACTION_NAME.THIRD_PLATFORM_LIST, callBack);
    }


    /**
     * 获取具体的第三方平台详情
     */
    public void getThirdPlatformDetail(String platformCode, IOTDataCallBack callBack) {
        // Body is {"platformcode": <code>}. A successful reply delivers a DataPlatformDetail.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("platformcode", platformCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String jsonStr = jsonObject.toString();
        RequestBody body = RequestBody.create(JSON, jsonStr);
        postData(body, IOT_ACTION_NAME.THIRD_PLATFORM_DETAIL, callBack);
    }

    /**
     * 取消第三方授权
     */
    public void cancelThirdGrant(String platformCode, long homeId, IOTDataCallBack callBack) {
        // Sends both the platform code and the home id. The reply is reported as a Boolean.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("platformcode", platformCode);
            jsonObject.put("homeid", homeId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String jsonStr = jsonObject.toString();
        RequestBody body = RequestBody.create(JSON, jsonStr);
        postData(body, IOT_ACTION_NAME.THIRD_CANCEL_GRANT, callBack);
    }

    /**
     * 第三方授权后回调(主要是处理第三方授权回调回来的数据)
     */
    public void thirdOuthCallback(String url, IOTDataCallBack callBack) {
        // A plain GET to the URL passed in. It does not go through postData and carries no
        // accessToken header, but it still uses the shared client, so retries apply. Gson returns
        // null for an empty body, which is reported as an error.
        final Request request = new Request.Builder().url(url).get().build();
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Logger.e(TAG, " third auth callback failed");
                if (callBack != null) {
                    callBack.didReceivedErr(IOT_ACTION_NAME.THIRD_OAUTH_CALLBACK);
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                Logger.d(TAG, " third auth callback: " + response.code());
                try {
                    // string() reads the whole body and closes it, so the body can be read only
                    // once.
                    String result = response.body().string();
                    Logger.d(TAG, " third auth callback result: " + result);
                    IOTBaseResp baseResp = new Gson().fromJson(result, IOTBaseResp.class);
                    if (baseResp != null) {
                        if (callBack != null) {
                            callBack.didReceivedData(IOT_ACTION_NAME.THIRD_OAUTH_CALLBACK, baseResp.resultCode == 0);
                        }
                    } else {
                        Logger.e(TAG, " get platform list err :" + baseResp);
                        if (callBack != null) {
                            callBack.didReceivedErr(IOT_ACTION_NAME.THIRD_OAUTH_CALLBACK);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (callBack != null) {
                        callBack.didReceivedErr(IOT_ACTION_NAME.THIRD_OAUTH_CALLBACK);
                    }
                }
            }
        });
    }

    /**
     * 第三方设备扫描入网
     */
    public void thirdDiscover(String platformCode, long homeId, IOTDataCallBack callBack) {
        // Same body shape as cancelThirdGrant. postData then routes it to the discover path.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("platformcode", platformCode);
            jsonObject.put("homeid", homeId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String jsonStr = jsonObject.toString();
        RequestBody body = RequestBody.create(JSON, jsonStr);
        postData(body, IOT_ACTION_NAME.THIRD_DISCOVER, callBack);
    }

    private void postData(RequestBody body, final IOT_ACTION_NAME function_name, final IOTDataCallBack callBack) {
        StringBuilder sb = new StringBuilder();
        sb.append("http://").append(CloudConfigs.getDomain());
        switch (function_name) {
            case THIRD_PLATFORM_LIST:
                sb.append("/voice/third/getPlatform");
                break;
            case THIRD_CANCEL_GRANT:
                sb.append("/voice/third/cancelGrant");
                break;
            case THIRD_DISCOVER:
                sb.append("/voice/third/discover");
                break;
            case THIRD_OAUTH_CALLBACK:
                break;
            case THIRD_PLATFORM_DETAIL:
                sb.append("/voice/third/getPlatformDetail");
                break;
            case THIRD_SET_HOME:
                sb.append("/voice/third/setHome");
                break;
        }
        Request request = new Request.Builder()
                .url(sb.toString())
                .addHeader("accessToken", getToken())
                .post(body).build();
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Logger.e(TAG, function_name + "  failed :" + e);
                if (callBack != null) {
                    callBack.didReceivedErr(function_name);
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                // The HTTP status is not checked. After retries the last response body is parsed
                // anyway, and a non-JSON body throws inside Gson, which the catch below reports as
                // an error.
                try {
                    String result = response.body().string();
                    Logger.d(TAG, function_name + " onResponse: " + result);
                    switch (function_name) {
                        case THIRD_PLATFORM_LIST:
                            PlatformTypeListResp typeListResp = new Gson().fromJson(result, PlatformTypeListResp.class);
                            // The list and detail requests need resultCode 0. Any other code, or
                            // an unparsable reply, goes to didReceivedErr.
                            if (typeListResp != null && typeListResp.resultCode == 0) {
                                List<DataPlatformTypeItem> platformList = typeListResp.platformList;
                                if (callBack != null) {
                                    callBack.didReceivedData(function_name, platformList);
                                }
                            } else {
                                Logger.e(TAG, function_name + " err :" + typeListResp);
                                if (callBack != null) {
                                    callBack.didReceivedErr(function_name);
                                }
                            }
                            break;
                        case THIRD_PLATFORM_DETAIL:
                            PlatformDetailResp platformDetailResp = new Gson().fromJson(result, PlatformDetailResp.class);
                            if (platformDetailResp != null && platformDetailResp.resultCode == 0) {
                                DataPlatformDetail platformDetail = platformDetailResp.platformDetail;
                                if (callBack != null) {
                                    callBack.didReceivedData(function_name, platformDetail);
                                }
                            } else {
                                Logger.e(TAG, function_name + " err :" + platformDetailResp);
                                if (callBack != null) {
                                    callBack.didReceivedErr(function_name);
                                }
                            }
                            break;

                        case THIRD_OAUTH_CALLBACK:

                            break;

                        case THIRD_DISCOVER:
                        case THIRD_CANCEL_GRANT:
                        case THIRD_SET_HOME:
                            // For these three requests a nonzero resultCode is still delivered as
                            // data, with the value false. Only a null parse result or an exception
                            // counts as an error.
                            IOTBaseResp baseResp = new Gson().fromJson(result, IOTBaseResp.class);
                            if (baseResp != null) {
                                Logger.e(TAG, function_name + " result :" + (baseResp.resultCode == 0));
                                if (callBack != null) {
                                    callBack.didReceivedData(function_name, baseResp.resultCode == 0);
                                }
                            } else {
                                Logger.e(TAG, function_name + " err :" + baseResp);
                                if (callBack != null) {
                                    callBack.didReceivedErr(function_name);
                                }
                            }
                            break;
                    }
                } catch (Exception e) {
                    Logger.e(TAG, function_name + "  exception :" + e);
                    if (callBack != null) {
                        callBack.didReceivedErr(function_name);
                    }
                }
            }
        });

    }

    /**
     * Calls proceed again while the response status is outside 200–299, up to maxRetry extra
     * times. For example, with maxRetry 3 and a server that always answers 500, four requests are
     * sent and the fourth 500 is returned. An IOException from proceed is thrown straight out
     * without a retry.
     */
    public static class RetryIntercepter implements Interceptor {

        public int maxRetry;//最大重试次数

        public RetryIntercepter(int maxRetry) {
            this.maxRetry = maxRetry;
        }

        @Override
        public Response intercept(Chain chain) throws IOException {

            Request request = chain.request();
            //假如设置为3次重试的话，则最大可能请求4次（默认1次+3次重试）
            int retryNum = 0;
            Response response = chain.proceed(request);
            while (!response.isSuccessful() && retryNum < maxRetry) {
                retryNum++;
                // Closes the rejected response before the next attempt so that its connection is
                // released.
                response.close();
                response = chain.proceed(request);
            }
            return response;
        }
    }
}
