/*
 * Contract through which the QQ music web view passes JS calls into native code, request
 * interception, navigation, errors, SSL errors, titles, progress, scrolling and file choosing to a
 * single receiver. Most methods are named after the Android WebViewClient and WebChromeClient
 * callbacks. onScrollToBottom and onJsCallNativeFunc are extra events the view raises itself.
 */
package com.ms.smartsoundbox.music.qq;

import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import org.json.JSONObject;

/**
 * Events of the QQ music web view handed on to its controller.
 */
public interface QQWebViewListener {
    boolean onJsCallNativeFunc(String funcName, JSONObject funcParam);

    WebResourceResponse shouldInterceptRequest(WebView view, String url);

    boolean onShowFileChooser(ValueCallback<Uri[]> filePathCallback, String mimeType);

    void onReceivedTitle(WebView webView, String title);

    boolean shouldOverrideUrlLoading(WebView view, String url);

    void onReceivedError(WebView webView, int errorCode, String description, String failingUrl);

    void onReceivedSslError(WebView webView, SslErrorHandler handler, SslError sslError);

    void onScrollChanged(int l, int t, int oldl, int oldt);

    void onScrollToBottom();

    void onProgressChanged(WebView view, int newProgress);

    void onPageFinished(WebView view, String url);

    void onPageStarted(WebView view, String url, Bitmap favicon);
}
