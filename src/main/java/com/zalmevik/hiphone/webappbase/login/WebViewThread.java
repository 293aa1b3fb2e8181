/*
 * Loads a URL into a CustomWebView on the main thread, then keeps its own background thread busy
 * until the page finishes, fails, the pool's shutdown flag is set, or the poll limit runs out. The
 * listener's finish and error callbacks set mFinish, and the polling loop in run reads it.
 */
package com.zalmevik.hiphone.webappbase.login;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.zalmevik.hiphone.webappbase.util.LoadUrlThreadPool;
import com.zalmevik.hiphone.webappbase.view.CustomWebView;
import com.tencent.smtt.sdk.WebView;

public class WebViewThread extends Thread {

	private CustomWebView mWebView;
	private String mUrl;
	private Handler mHandler;
	/**
	 * Volatile, so a write from a WebView callback on the main thread is seen by the polling loop
	 * on this thread.
	 */
	private volatile boolean mFinish = false;

	public WebViewThread(CustomWebView webView, String url) {
		mHandler = new Handler(Looper.getMainLooper());
		this.mWebView = webView;
		this.mUrl = url;
	}

	@Override
	public void run() {
		CustomWebView.OnWebChangeListener onWebViewListener = new CustomWebView.OnWebChangeListener() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
										String description, String failingUrl) {
				mFinish = true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				Log.i("WebViewThread", "onPageFinished：printTime type:" + "6"
						+ " phonetime:" + System.currentTimeMillis() + " " + url);
				mFinish = true;
			}

		};

		// The listener is installed before the load is posted, so even a fast finish sets the
		// flag.
		mWebView.setOnWebViewListener(onWebViewListener);
		// The load is posted to the main looper because the WebView is driven from the UI thread.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mWebView.loadUrlReally(mUrl);
			}
		});
		// wait up to about 5 seconds for the page to finish loading
		int i = 0;
		// 50 polls of 100 ms give at most 5000 ms. Because i grows on every pass, the loop still
		// ends even if sleep is interrupted.
		while (!mFinish && !LoadUrlThreadPool.sIsShutdown && i < 50) {
			i++;
			try {
				sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

}
