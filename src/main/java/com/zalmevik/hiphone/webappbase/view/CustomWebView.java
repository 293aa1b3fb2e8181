/*
 * Sets up an X5 WebView in its constructors: settings, a cache mode chosen by network state, the
 * JavaScript bridge object and two clients that forward page events. Every page event goes to two
 * separate OnWebChangeListener slots, mOnWebChangeListener first, then mOnWebViewListener, and
 * titles go to a third listener. File requests from pages store the page's callback and open a
 * system picker. The activity receiving request code 100 or 101 must fetch the callback with the
 * matching getter, pass the chosen uri or uris and clear it. loadUrl may be called from any
 * thread.
 */
package com.zalmevik.hiphone.webappbase.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.util.AttributeSet;

import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.zalmevik.hiphone.webappbase.listener.OnTitleChangedListener;
import com.zalmevik.hiphone.webappbase.util.JavascriptFunction;
import com.zalmevik.hiphone.webappbase.util.UtilTools;

/**
 * The library's X5 web view: JavaScript on, the JS bridge registered as "vodwebapp", page
 * events handed to the listeners, file choosers answered through the activity's results
 * (100 single file, 101 several).
 */
public class CustomWebView extends WebView {
    /**
     * Request code for openFileChooser, answered with a single uri.
     */
    public static final int REQUEST_CODE_SELECTFILE = 100;
    /**
     * Request code for onShowFileChooser, answered with an array of uris.
     */
    public static final int REQUEST_CODE_FILECHOOSE = 101;

    private JavascriptFunction mJavascriptFunction;
    private OnWebChangeListener mOnWebChangeListener;
    /**
     * A second, separate listener slot; both slots get the same events, so two parts can listen at
     * once.
     */
    private OnWebChangeListener mOnWebViewListener;
    private OnTitleChangedListener mOnTitleChangedListener;
    /**
     * Pending single-uri callback from openFileChooser, held until the activity result supplies a
     * value.
     */
    private ValueCallback<Uri> mUploadMessage;
    /**
     * Pending multi-uri callback from onShowFileChooser.
     */
    private ValueCallback<Uri[]> mUploadMessages;

    /** Page events of the web view. */
    public interface OnWebChangeListener {
        void onProgressChanged(WebView view, int newProgress);

        void onReceivedError(WebView view, int errorCode, String description, String failingUrl);

        void onPageStarted(WebView view, String url, Bitmap favicon);

        void onPageFinished(WebView view, String url);
    }

    public CustomWebView(Context context) {
        super(context);
        init(context);
    }

    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
        // The cache mode is chosen once here and does not follow later network changes unless
        // setCacheMode is called again.
        setCacheMode();
        mJavascriptFunction = new JavascriptFunction(context);
        // The bridge object is built with this view's context; getJavascriptFunction returns this
        // same instance.
        addJavascriptInterface(mJavascriptFunction, JavascriptFunction.ALIASES);
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link opens inside this view; returning true tells the web view the load
                // was handled.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                if (mOnWebChangeListener != null) mOnWebChangeListener.onPageStarted(view, url, favicon);
                if (mOnWebViewListener != null) mOnWebViewListener.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (mOnWebChangeListener != null) mOnWebChangeListener.onPageFinished(view, url);
                if (mOnWebViewListener != null) mOnWebViewListener.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                if (mOnWebChangeListener != null) mOnWebChangeListener.onReceivedError(view, errorCode, description, failingUrl);
                if (mOnWebViewListener != null) mOnWebViewListener.onReceivedError(view, errorCode, description, failingUrl);
            }
        });
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (mOnWebChangeListener != null) mOnWebChangeListener.onProgressChanged(view, newProgress);
                if (mOnWebViewListener != null) mOnWebViewListener.onProgressChanged(view, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                if (mOnTitleChangedListener != null) mOnTitleChangedListener.onTitleChanged(title);
            }

            @Override
            public void openFileChooser(ValueCallback<Uri> callback, String acceptType, String capture) {
                mUploadMessage = callback;
                // Stores the callback before opening the picker, so the activity result for code
                // 100 can find it.
                choose(REQUEST_CODE_SELECTFILE);
            }

            @Override
            public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback, FileChooserParams params) {
                mUploadMessages = callback;
                // Returns false when the context is not an Activity, telling the web view that no
                // picker was opened.
                return choose(REQUEST_CODE_FILECHOOSE);
            }
        });
    }

    private boolean choose(int requestCode) {
        // startActivityForResult needs an Activity, so any other context gets no picker.
        if (!(getContext() instanceof Activity)) {
            return false;
        }
        // Accepts any openable file type, wrapped in a chooser with no title.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType("*/*");
        ((Activity) getContext()).startActivityForResult(Intent.createChooser(intent, null), requestCode);
        return true;
    }

    public JavascriptFunction getJavascriptFunction() {
        return mJavascriptFunction;
    }

    /** Loads on the main thread; calls from the JS bridge's thread are posted there. */
    @Override
    public void loadUrl(final String url) {
        // Already on the main thread: the page loads at once, with no post.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            super.loadUrl(url);
        } else {
            // From another thread the load is queued on the view's UI thread; if the view is not
            // attached yet, it waits until it is.
            post(new Runnable() {
                @Override
                public void run() {
                    CustomWebView.super.loadUrl(url);
                }
            });
        }
    }

    /** Loads the url at once (caller is on the main thread). */
    public void loadUrlReally(String url) {
        // Skips the thread check done in loadUrl.
        super.loadUrl(url);
    }

    public void setOnWebChangeListener(OnWebChangeListener listener) {
        mOnWebChangeListener = listener;
    }

    public void setOnWebViewListener(OnWebChangeListener listener) {
        mOnWebViewListener = listener;
    }

    public void setOnTitleChangedListener(OnTitleChangedListener listener) {
        mOnTitleChangedListener = listener;
    }

    /** Network pages when online, the cache when offline. */
    public void setCacheMode() {
        // Offline, cached pages are used even when expired, and the network is tried only when
        // nothing is cached.
        getSettings().setCacheMode(UtilTools.isNetworkConnected(getContext())
                ? WebSettings.LOAD_DEFAULT : WebSettings.LOAD_CACHE_ELSE_NETWORK);
    }

    public ValueCallback<Uri> getUploadMessage() {
        return mUploadMessage;
    }

    public void setUploadMessage(ValueCallback<Uri> uploadMessage) {
        mUploadMessage = uploadMessage;
    }

    /**
     * Getter and setter for the multi-uri callback used with request code 101.
     */
    public ValueCallback<Uri[]> getmUploadMessage() {
        return mUploadMessages;
    }

    public void setmUploadMessage(ValueCallback<Uri[]> uploadMessage) {
        mUploadMessages = uploadMessage;
    }
}
