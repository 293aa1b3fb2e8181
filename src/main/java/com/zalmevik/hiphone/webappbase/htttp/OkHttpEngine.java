/*
 * Lazily creates one shared OkHttpClient with 15, 20 and 30 second connect, write and read
 * timeouts, plus a Handler bound to the main looper. postData builds a form POST and getData
 * builds a GET; both hand the call to dealRequest. dealRequest enqueues the call on OkHttp's
 * worker threads and posts the outcome back through the Handler, so every ResultCallback method
 * runs on the UI thread. getDataSync instead blocks the caller and returns the body text, or an
 * empty string on IOException.
 */
package com.zalmevik.hiphone.webappbase.htttp;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.zalmevik.hiphone.webappbase.BaseAppManage;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * OkHttp框架的封装类
 *
 */
public class OkHttpEngine {
	/**
	 * 日志标识
	 */
	private static final String TAG = OkHttpEngine.class.getSimpleName();
	/**
	 * OkHttpClient实例
	 */
	private final OkHttpClient mOkHttpClient;
	/**
	 * Handler的实例
	 */
	private final Handler mHandler;
	/**
	 * 需要使用volatile关键字所有线程每次读取都去内存中读取共享变量(doublecheck单例模式)
	 */
	private static volatile OkHttpEngine sInstance;

	/**
	 * 单例模式开放的方法
	 * 
	 * @return 单例类
	 */
	public static OkHttpEngine getInstance() {
		if (sInstance == null) {
			synchronized (OkHttpEngine.class) {
				if (sInstance == null) {
					sInstance = new OkHttpEngine();
				}
			}
		}
		return sInstance;
	}

	/**
	 * 单利类的私有化构造方法
	 */
	private OkHttpEngine() {
		Context cxt = BaseAppManage.getAppContext();
		if (cxt != null) {
			cxt.getExternalCacheDir();
		}

		mOkHttpClient = new OkHttpClient.Builder()
				.connectTimeout(15, TimeUnit.SECONDS)
				.writeTimeout(20, TimeUnit.SECONDS)
				.readTimeout(30, TimeUnit.SECONDS)
				.build();
		// Binding to the main looper means callbacks reach the UI thread no matter which thread
		// first called getInstance.
		mHandler = new Handler(Looper.getMainLooper());
	}

	/**
	 * Post请求的方法
	 * 
	 * @param url
	 *            请求Url
	 * @param params
	 *            请求参数
	 * @param resultCallback
	 *            回调
	 */
	public void postData(String url, Map<String, String> params, final ResultCallback resultCallback) {
		// params must be non-null. Each entry becomes one url-encoded form field; for example,
		// {"a":"1","b":"2"} is sent as a=1&b=2.
		FormBody.Builder builder = new FormBody.Builder();
		// 设置参数
		for (String parameterKey : params.keySet()) {
			builder.add(parameterKey, params.get(parameterKey));
		}
		// 设置请求实体
		FormBody requestBody = builder.build();
		// 创建请求实例(POST请求)
		Request request = new Request.Builder().url(url).post(requestBody).build();
		// 处理请求
		dealRequest(mOkHttpClient.newCall(request), resultCallback);
	}

	/**
	 * 这里使用同步的方式访问网络 执行Get请求.(不要在主线程进行，会造成android.os.NetworkOnMainThreadException)
	 * 
	 * @param url
	 *            请求Url
	 * @return String的reponse
	 */
	public String getDataSync(String url) {
		// 创建请求实例(GET请求)
		Request request = new Request.Builder().url(url).method("GET", null).build();
		final Call call = mOkHttpClient.newCall(request);
		try {
			// Only IOException is caught, so a non-2xx status still returns its body text here.
			Response response = call.execute();
			return response.body().string();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Get请求的方法--该方法内部使用异步
	 * 
	 * @param url
	 *            请求的url
	 * @param resultCallback
	 *            回调
	 */
	public void getData(final String url, final ResultCallback resultCallback) {
		// An empty URL or a missing callback returns without sending anything and without
		// reporting an error.
		if (TextUtils.isEmpty(url) || null == resultCallback) {
			return;
		}
		// 创建请求实例(GET请求)
		Request request = new Request.Builder().url(url).method("GET", null).build();
		// 处理请求
		dealRequest(mOkHttpClient.newCall(request), resultCallback);
	}

	/**
	 * 处理Http请求
	 * 
	 * @param call
	 *            Http请求Call
	 * @param resultCallback
	 *            回调
	 */
	private void dealRequest(Call call, final ResultCallback resultCallback) {
		call.enqueue(new Callback() {
			@Override
			public void onFailure(Call call, final IOException e) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (null != resultCallback) {
							resultCallback.onError(e);
						}
					}
				});
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				// The body is read on the worker thread, because reading the stream does network
				// I/O and would fail on the main thread. HTTP error statuses arrive here too, not
				// in onError.
				final String result = response.body().string();
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (null != resultCallback) {
							try {
								// ResultCallback.onResponse may throw IOException; it is caught
								// here so it does not escape the Runnable on the main thread.
								resultCallback.onResponse(result);
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
				});
			}
		});
	}

}
