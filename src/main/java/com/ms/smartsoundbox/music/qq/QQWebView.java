/*
 * Hosts web pages in a WebView that it configures for a two-way JavaScript bridge, and passes
 * page, scroll, error and file-chooser events to one QQWebViewListener. Pages call native code
 * through prompt(), whose default value carries a scheme-prefixed JSON array. dispatchUrl routes
 * new-scheme calls to a service registered by name, gated by a whitelist, and old-scheme calls to
 * the listener. Native-to-page calls are built as "javascript:" URLs and posted to a main-looper
 * handler. openUrlByCacheMode first probes the URL over HTTP off the main thread and picks the
 * cache mode from the result before loading. The constructor's init call must run first, because
 * it creates the maps, whitelist, handler and the wv alias that every other path uses.
 */
package com.ms.smartsoundbox.music.qq;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.DownloadListener;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.ms.smartsoundbox.threadpool.ThreadPoolFactory;
import com.ms.smartsoundbox.utils.Logger;
import com.tencent.ai.tvs.LoginProxy;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QQWebView extends WebView {
    /**
     * Page-side function that invokeWebJs calls, so the loaded page must define it globally.
     */
    private static final String INVOKE_JS_FUNCTION = "tmsFireEvent";
    /**
     * Page-side functions called by jsCallNativeCallBack for results and for progress reports.
     */
    private static final String CALLBACK_FUNCTION = "tmsCallback";
    private static final String PROGRESSCALLBACK_FUNCTION = "tmsProgressCallback";
    /**
     * Built-in service registered at init, and the single function name it acts on.
     */
    private static final String INVOKEWEBJS_SERVICE = "invokeWebjs";
    private static final String INVOKEWEBJS_FUNCNAME = "callback";
    /**
     * Old-format prefix: its calls go to mListener and skip the whitelist.
     */
    private static final String SCHEME = "jsbridge"; // 协议
    /**
     * New-format prefix: its calls are "service.function" and go through mServiceMap after the
     * whitelist check.
     */
    private static final String SCHEME_NEW = "tmsjsbridge"; // 协议
    /**
     * Call-type tags for dispatchUrl, which only checks that they are non-empty.
     */
    private static final String CONSOLE_CALL = "console"; // 协议
    private static final String OVERRIDE_CALL = "overrideurl"; // 协议
    private static final String PROMPT_CALL = "prompt"; // 协议
    /**
     * Appended to the app cache directory; clearAppCache deletes this same path.
     */
    private static final String WEBVIEW_CACHE = "/webviewCache";
    private static final String WEBVIEW_UA = "MsSoundBox-android";
    /**
     * 8 * 1024 * 1024 = 8 MiB app cache limit.
     */
    private static final int WEBVIEW_MAX_APPCACHE = 8*1024*1024;


    private static final String TAG = QQWebView.class.getName();
    /**
     * Main-looper handler; the HTTP probe callbacks run on other threads, and WebView calls must
     * happen on the UI thread.
     */
    private SafeHandler mUIHandler;
    private String mUrl = null;
    /**
     * Last javascript: URL built by invokeWebJs or jsCallNativeCallBack; Loadurl_Runnable reloads
     * it.
     */
    private String mJsStr = null;
    private Context mContext;
    private QQWebViewListener mListener = null;
    /**
     * Service name to handler for new-format calls; registering the same name again replaces the
     * earlier handler.
     */
    private Map<String, QQWebViewJSListener> mServiceMap = null;
    /**
     * Keyed by the callbackId that the page sends to the invokeWebjs service.
     */
    private Map<Long, IJsCallBackListener> mCallBackMap = null;
    /**
     * Alias of this, set in initWebView; the null checks elsewhere cover calls made before that
     * assignment.
     */
    private QQWebView wv;
    /**
     * Each entry matches either as a host suffix of the current page or as an exact service name.
     */
    private ArrayList<String> mWhiteList = null;
    private boolean mIsCustomDialog;
    /**
     * When true, webviewOnResume clears the cache before it steps back in history.
     */
    private boolean isAutoClearCache = false;
    /**
     * When true, onPageFinished injects the image click script into every page that finishes
     * loading.
     */
    private boolean isAddImgScript = false;

    public QQWebView(Context con) {
        super(con);
        // setSafeBrowsingEnabled exists only from API 26, hence the version check.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            this.getSettings().setSafeBrowsingEnabled(false);
        }
        Logger.i(TAG,"init ");
        mContext = con;
        init();
    }

    public QQWebView(Context con, AttributeSet set) {
        super(con, set);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            this.getSettings().setSafeBrowsingEnabled(false);
        }
        mContext = con;
        init();
    }

    /**
     * Creates the maps before initInvokeWebJsService because registerService returns without doing
     * anything on a null map. Any exception is only printed, so a failure partway leaves later
     * fields null.
     */
    private void init() {
        mUIHandler = new SafeHandler(Looper.getMainLooper());
        try {
            mServiceMap = new HashMap<String, QQWebViewJSListener>();
            mCallBackMap = new HashMap<Long, IJsCallBackListener>();
            initWhiteList();
            initInvokeWebJsService();
            System.nanoTime();
            initWebView();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setIsCustomDialog(boolean isDialog) {
        mIsCustomDialog = isDialog;
    }

    public QQWebView getWebViewObj() {
        return wv;
    }

    /**
     * Returns at once; the page loads later on the main thread, after the probe in
     * sendRequestWithHttpClient picks a cache mode.
     */
    public void openUrlByCacheMode(String url) {
        this.mUrl = url;
        checkNetworkConnected();
    }

    public void setAutoClearCache(boolean auto) {
        this.isAutoClearCache = auto;
    }

    public void setAddImgScript(boolean auto) {
        this.isAddImgScript = auto;
    }

    private void initWhiteList() {
        mWhiteList = new ArrayList<String>();
        mWhiteList.add("qq.com");
        mWhiteList.add("tos.cn");
        mWhiteList.add("commonShowimg");
        mWhiteList.add("commonDownload");
        mWhiteList.add("commonShare");
    }

    /**
     * Checks the current page's URL, not the requested one. Example: on a page at y.qq.com, the
     * lowercased host matches item "qq.com" through the suffix rule. A service name such as
     * "commonShare" also passes on any host, because it equals a whitelist item.
     */
    private boolean isInWhiteList(String domain) {
        String callUrl = null;
        if(wv != null) {
            callUrl = wv.getUrl();
        }
        if (mWhiteList == null || mWhiteList.size() <= 0 || TextUtils.isEmpty(callUrl) || TextUtils.isEmpty(domain))
            return (false);
        // A URL without a host gives null here; isHostMatch then rejects every item, so only an
        // exact name match can pass.
        String host = Uri.parse(callUrl).getHost();
        if (host != null) {
            host = host.toLowerCase(Locale.US);
        }
        for (int i = 0; i < mWhiteList.size(); i++) {
            String item = mWhiteList.get(i);
            if (isHostMatch(host, item) || item.equals(domain)) {
                return (true);
            }
        }
        return (false);
    }

    /**
     * The "." prefix makes "music.qq.com" match "qq.com" while "xqq.com" does not. Only the item
     * is lowercased here; the caller lowercases the host.
     */
    private boolean isHostMatch(String host, String item) {
        if (TextUtils.isEmpty(host) || TextUtils.isEmpty(item)) {
            return (false);
        }
        String lowerItem = item.toLowerCase(Locale.US);
        return (host.equals(lowerItem) || host.endsWith("." + lowerItem));
    }
    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        wv = this;
        wv.requestFocus();
        wv.getSettings().setJavaScriptEnabled(true);
        wv.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        wv.getSettings().setDomStorageEnabled(true);
        wv.getSettings().setAllowFileAccess(true);
        wv.getSettings().setAppCacheEnabled(true);
        wv.getSettings().setAppCachePath(mContext.getCacheDir().getAbsolutePath() + WEBVIEW_CACHE);
        wv.getSettings().setAppCacheMaxSize(WEBVIEW_MAX_APPCACHE);
        // Replaces the whole user-agent string instead of appending to the default.
        wv.getSettings().setUserAgentString(WEBVIEW_UA);
        wv.getSettings().setLayoutAlgorithm(android.webkit.WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        wv.setVerticalScrollBarEnabled(false);
        wv.setVerticalScrollbarOverlay(false);
        wv.setHorizontalScrollBarEnabled(false);
        wv.setHorizontalScrollbarOverlay(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            wv.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            wv.getSettings().setMediaPlaybackRequiresUserGesture(false);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // remove dangerous built-in interfaces
            wv.removeJavascriptInterface("searchBoxJavaBridge_");
            wv.removeJavascriptInterface("accessibility");
            wv.removeJavascriptInterface("accessibilityTraversal");
        }

        // The WebView client, chrome client and download listener are inner classes, so they read
        // this view's listener, maps and flags directly.
        MyWebViewClient myWebViewClient = new MyWebViewClient();
        wv.setWebViewClient(myWebViewClient);
        MyWebChromeClient myWebChromeClient = new MyWebChromeClient();
        wv.setWebChromeClient(myWebChromeClient);
        MyWebViewDownLoadListener myWebViewDownLoadListener = new MyWebViewDownLoadListener();
        wv.setDownloadListener(myWebViewDownLoadListener);
    }

    /**
     * Deletes on a pool thread, so the files may still exist when this method returns.
     */
    public void clearAppCache() {
        ThreadPoolFactory.getPool().execute(new Runnable() {
            @Override
            public void run() {
                File cacheFile = new File(mContext.getCacheDir().getAbsolutePath() + WEBVIEW_CACHE);
                if (cacheFile.exists()) {
                    deleteRecursive(cacheFile);
                }
            }
        });

    }

    /**
     * Deletes depth-first because File.delete fails on a non-empty directory; listFiles returns
     * null for plain files, which ends the recursion.
     */
    private static void deleteRecursive(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursive(child);
            }
        }
        file.delete();
    }

    /**
     * A null or empty URL shows a toast and loads nothing.
     */
    public void openUrlByWebView(String url) {
        this.mUrl = url;
        if (mUrl != null && !mUrl.isEmpty() && wv != null) {
            loadurl(wv, mUrl);
        } else {
            Toast.makeText(mContext, "url is null", Toast.LENGTH_SHORT).show();
        }
    }

    private void loadurl(WebView view, String url) {
        Logger.i(TAG, " loadurl: " + url);
        view.loadUrl(url);
    }

    /**
     * Before Honeycomb, onPause is reached through reflection, and any failure there is ignored.
     */
    public void webviewOnPause() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            wv.onPause();
        } else {
            try {
                Class.forName("android.webkit.WebView").getMethod("onPause", (Class[]) null)
                        .invoke(wv, (Object[]) null);
            } catch (Exception e) {
            }
        }
        wv.stopLoading();
        // Loading empty data replaces the visible page with a blank one; webviewOnResume steps
        // back over it when history allows.
        wv.loadData("", "text/html", null);
    }

    public void webviewOnResume() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            wv.onResume();
        } else {
            try {
                Class.forName("android.webkit.WebView").getMethod("onResume", (Class[]) null)
                        .invoke(wv, (Object[]) null);
            } catch (Exception e) {
            }
        }
        // Steps back only when there is history, clearing the cache first if isAutoClearCache is
        // set.
        if (wv.WebViewcanGoBack()) {
            if (isAutoClearCache) {
                wv.clearCache(true);
            }
            wv.WebviewgoBack();
        }
    }

    public void setListener(final QQWebViewListener webViewListener) {
        mListener = webViewListener;
    }

    public boolean WebViewcanGoBack() {
        if (wv != null) {
            return (wv.canGoBack());
        } else {
            return (false);
        }
    }

    public void WebviewgoBack() {
        Logger.i(TAG, " go back");
        if (wv != null) {
            wv.goBack();
        }
    }

    /**
     * Ignores an empty name or a null listener.
     */
    public void registerService(String serviceName, QQWebViewJSListener jsListener) {
        if (mServiceMap == null || TextUtils.isEmpty(serviceName) || jsListener == null) {
            return;
        }
        mServiceMap.put(serviceName, jsListener);
    }

    private boolean dispatchUrl(String callType, String url, String nativeCall) {
        try {
            if (TextUtils.isEmpty(callType) || TextUtils.isEmpty(nativeCall)) {
                return (false);
            }
            if (nativeCall != null && nativeCall.startsWith(SCHEME_NEW + "://")) {// 分发器,根据名字和方法名称，调用原生的具体函数
                JSONArray array = new JSONArray(
                        nativeCall.replaceFirst(SCHEME_NEW + "://", ""));
                // Splitting on "." keeps only the first two parts, so "a.b.c" calls function "b"
                // of service "a".
                String[] interfaceName = array.getString(0).split("\\.");
                if (interfaceName.length < 2) {
                    return (false);
                }
                String serviceName = interfaceName[0];
                String funcName = interfaceName[1];
                JSONObject param = array.getJSONObject(1);
                if(!isInWhiteList(serviceName)) {
                    Logger.i(TAG, " is not in white list, return");
                    return(false);
                }
                if(mServiceMap != null) {
                    QQWebViewJSListener mJsListener = mServiceMap.get(serviceName);
                    if(mJsListener != null) {
                        return(mJsListener.onJsCallNativeFunc(funcName, param));
                    } else {
                        Logger.i(TAG, " null mJsListener");
                    }
                }
                // Also logged after the missing-handler message, because that branch falls through
                // to here.
                Logger.i(TAG, " null servicemap");
            } else if (nativeCall != null && nativeCall.startsWith(SCHEME + "://")) {// 兼容老函数
                JSONArray array = new JSONArray(
                        nativeCall.replaceFirst(SCHEME + "://", ""));
                String funcName = array.getString(0);
                JSONObject param = array.getJSONObject(1);
                if (mListener != null) {
                    return mListener.onJsCallNativeFunc(funcName, param);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return (false);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if(this.getContentHeight() * this.getScale() - (this.getHeight() + this.getScrollY()) < 10) {
            if(mListener != null) {
                mListener.onScrollToBottom();
            }
        }
        if (mListener != null) {
            mListener.onScrollChanged(l, t, oldl, oldt);
        }
    }
    /**
     * Runs the script through loadUrl. For each img with a non-empty src that differs from the
     * filter URL, it walks up the ancestors and sets flag to "1" when it finds an A element. Only
     * while flag is "0" is the image's src appended to myurl after "tms_#" and an onclick handler
     * added. The click calls prompt with a tmsjsbridge URL for commonShowimg.openWebViewImage;
     * onJsPrompt reads it and dispatchUrl routes it.
     */
    private void addImageClickListner() {

        //这段js函数的功能就是，遍历所有的img几点，并添加tmsjsbridge点击函数，函数的功能是在图片点击的时候调用本地java接口并传递url过去
        this.openUrlByWebView("javascript:(function(){" +
                "var myurl='';var flag=\"0\";var a=\"A\";var imgUrl='';var filterUrl=\"http://mat1.gtimg.com/www/mobi/image/blank.png\";var objs = document.getElementsByTagName(\"img\"); for(var i=0;i<objs.length;i++) " +
                " {imgUrl=objs[i].src;if(imgUrl!=null&&imgUrl!=''&&imgUrl!=filterUrl){for (var j=0,n=objs[i]; n=n.parentNode; j++){if(n==objs[i]){break;}if(n.nodeName==a){flag=\"1\";break;}" +
                "if(n==document.documentElement){break;}}if(flag==\"0\"){" +
                "myurl = myurl+'tms_#'+objs[i].src;" +
                "      objs[i].onclick=function() " +
                "     {" +
                "  var opt = { arg : myurl+'tms_&'+this.src}; var url = 'tmsjsbridge://[commonShowimg.openWebViewImage,' + JSON.stringify(opt) + ']'; prompt('my function',url);" +
                "     }" +
                "  }" +
                "}}}" +
                ")()");
    }

    private class MyWebViewClient extends WebViewClient {
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view,
                                                          String url) {
            // The listener can supply a response; null falls back to the default handling.
            WebResourceResponse response=null;
            if (mListener != null) {
                response=mListener.shouldInterceptRequest(view, url);
            }
            if(response==null){
                response=super.shouldInterceptRequest(view, url);
            }
            return response;

        }

        /**
         * API 21+ overload: when the listener returns true, the URL counts as handled. The payment
         * scheme check and dispatchUrl are in the String overload, not here.
         */
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view,
                                                WebResourceRequest request) {
            Logger.i(TAG, " shouldOverrideUrlLoading request url: " + request.getUrl());
            boolean bCustom = false;
            if (mListener != null) {
                bCustom = !mListener.shouldOverrideUrlLoading(view, request.getUrl().toString());
            } else {
                bCustom = true;
            }
            if (bCustom) {
                return (super.shouldOverrideUrlLoading(view, request));
            } else {
                return (true);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Logger.i(TAG, " shouldOverrideUrlLoading url: " + url);
            if(url.startsWith("weixin://wap/pay?")) {
                Intent wxpayIntent = new Intent();
                wxpayIntent.setAction("android.intent.action.VIEW");
                Uri uri = Uri.parse(url);
                wxpayIntent.setData(uri);
                wxpayIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if(!LoginProxy.getInstance().isWXAppInstalled()) {
                    Toast.makeText(mContext, "请安装微信", Toast.LENGTH_SHORT).show();
                    goBack();
                    return(true);
                }
                if(!LoginProxy.getInstance().isWXAppSupportAPI()) {
                    Toast.makeText(mContext, "请更新微信", Toast.LENGTH_SHORT).show();
                    goBack();
                    return(true);
                }
                mContext.startActivity(wxpayIntent);
                return(true);
            }
            boolean bCustom = false;
            boolean m_IsDispatchUrl = false;
            if (mListener != null) {
                bCustom = mListener.shouldOverrideUrlLoading(view, url);
                // An empty nativeCall makes dispatchUrl return false, so the listener's value
                // decides the result.
                m_IsDispatchUrl = dispatchUrl(OVERRIDE_CALL, url, "");
            }
            // As in the other overload, a listener value of true stops the WebView from loading
            // the URL.
            if (m_IsDispatchUrl || bCustom) {
                return (true);
            } else {
                return (super.shouldOverrideUrlLoading(view, url));
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            Logger.i(TAG, " onReceivedError: " + description);
            if(mListener != null) {
                mListener.onReceivedError(view, errorCode, description, failingUrl);
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                       SslError error) {
            super.onReceivedSslError(view, handler, error);
            Logger.i(TAG, " onReceivedSslError: " + error);
            if(mListener != null) {
                mListener.onReceivedSslError(view, handler, error);
            }
        }

        @Override
        public void onFormResubmission(WebView view, Message dontResend,
                                       Message resend) {
            // Always resends a POST on reload and never asks the user.
            resend.sendToTarget();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Logger.i(TAG, " onPageStarted " + url);
            super.onPageStarted(view, url, favicon);
            // Network images stay blocked during the load and are unblocked in onPageFinished, so
            // text renders first.
            wv.getSettings().setBlockNetworkImage(true);
            if (mListener != null) {
                mListener.onPageStarted(view, url, favicon);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            Logger.i(TAG, " onPageFinished " );
            wv.getSettings().setBlockNetworkImage(false);
            if (mListener != null) {
                mListener.onPageFinished(view, url);
            }
            // Injected after the listener's callback, on every finished page while the flag is
            // set.
            if(isAddImgScript == true){
                addImageClickListner();
            }

        }
    }

    private class MyWebChromeClient extends WebChromeClient {

        private MyWebChromeClient() {
            super();
            Logger.i(TAG, "MyWebChromeClient");
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            if (mListener != null) {
                mListener.onProgressChanged(view, newProgress);
            }
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message,
                                   JsResult result) {
            // Confirms without showing a dialog, so the page's confirm() acts as if the user
            // accepted.
            result.confirm();
            return (true);
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message,
                                  String defaultValue, JsPromptResult result) {
            // prompt() is the bridge: the script passes the tmsjsbridge URL as its second
            // argument, which arrives here as defaultValue.
            Logger.i(TAG, "onJsPrompt url: " + url + " message: " + message
                    + " defaultValue：" + defaultValue + " result: " + result.toString());
            // Dispatch happens only when a listener is set, even for service calls that do not use
            // it. The prompt is then confirmed with no dialog.
            if (mListener != null) {
                dispatchUrl(PROMPT_CALL, url, defaultValue);
            }
            result.confirm();
            return true;
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message,
                                 JsResult result) {
            // Alerts are dismissed as confirmed, with no dialog.
            result.confirm();
            return true;
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // Empty titles are not passed to the listener.
            if(!TextUtils.isEmpty(title) && mListener != null) {
                mListener.onReceivedTitle(view, title);
            }
        }

        @Override
        public View getVideoLoadingProgressView() {
            // Returns an empty full-size frame as the video loading view, so no progress UI
            // appears.
            FrameLayout frameLayout = new FrameLayout(mContext);
            frameLayout.setLayoutParams(new AbsoluteLayout.LayoutParams(
                    AbsoluteLayout.LayoutParams.MATCH_PARENT,
                    AbsoluteLayout.LayoutParams.MATCH_PARENT, -1, -1));
            return frameLayout;
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            final String call = consoleMessage.message();
            boolean bTrue = false;
            if (mListener != null) {
                // The message goes in as url with an empty nativeCall, for which dispatchUrl
                // returns false, so the default console handling runs.
                bTrue = dispatchUrl(CONSOLE_CALL, call, "");
            }
            if (bTrue) {
                return (true);
            } else {
                return (super.onConsoleMessage(consoleMessage));
            }
        }

        //拉起图片选择器，开发者实现，并设置FilePathCallback的结果给到WebView
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            boolean bChooseFile = false;
            if(mListener != null) {
                String acceptTypes = "";
                // Only the first accept type reaches the listener; when it returns true, it must
                // deliver a result to filePathCallback.
                if(fileChooserParams != null && fileChooserParams.getAcceptTypes() != null && fileChooserParams.getAcceptTypes().length > 0) {
                    acceptTypes = fileChooserParams.getAcceptTypes()[0];
                }
                bChooseFile = mListener.onShowFileChooser(filePathCallback, acceptTypes);
            }
            if(bChooseFile) {
                return(true);
            } else {
                return(super.onShowFileChooser(webView, filePathCallback, fileChooserParams));
            }
        }
    }

    private class MyWebViewDownLoadListener implements DownloadListener {
        @Override
        public void onDownloadStart(String url, String userAgent,
                                    String contentDisposition, String mimetype, long contentLength) {
            try {
                // Hands the download URL to any app that handles VIEW; a failure such as no
                // matching activity shows a toast.
                Uri resourceUri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, resourceUri);
                mContext.startActivity(intent);
            } catch (Exception e) {
                Toast.makeText(mContext, "无法找到相应的APP", Toast.LENGTH_SHORT)
                        .show();
                e.printStackTrace();
            }
        }
    }

    /**
     * Used when the probe returns 200, so the page loads with normal cache rules.
     */
    Runnable Default_Runnable = new Runnable() {
        @Override
        public void run() {
            if (wv != null) {
                wv.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
                loadurlFunc();
            }
        }
    };

    /**
     * Used when the probe fails or returns a status other than 200, so cached content is
     * preferred.
     */
    Runnable Cache_Runnable = new Runnable() {
        @Override
        public void run() {
            if (wv != null) {
                wv.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
                loadurlFunc();
            }
        }
    };

    /**
     * Reloads the last built javascript: URL, if there is one.
     */
    Runnable Loadurl_Runnable = new Runnable() {
        @Override
        public void run() {
            if (wv != null) {
                if (!TextUtils.isEmpty(mJsStr)) {
                    wv.loadUrl(mJsStr);
                }
            }
        }
    };

    private void checkNetworkConnected() {
        sendRequestWithHttpClient();
    }

    /**
     * Must run on the main thread; the runnables above call it through mUIHandler.
     */
    private void loadurlFunc() {
        if (!TextUtils.isEmpty(mUrl)) {
            wv.loadUrl(mUrl);
        }
    }

    /**
     * Reads mUrl when the pool task runs, not when the call is made, so a later openUrl call can
     * change what gets probed. An empty mUrl sends no request and loads nothing. OkHttp follows
     * redirects by default, so a redirect that ends in 200 takes the default path. Example: a 404
     * posts Cache_Runnable.
     */
    private void sendRequestWithHttpClient() {
        ThreadPoolFactory.getPool().execute(new Runnable() {
            @Override
            public void run() {
                OkHttpClient client = new OkHttpClient();
                Request.Builder requestBuilder = new Request.Builder();
                if (!TextUtils.isEmpty(mUrl)) {
                    Request request = requestBuilder.get().url(mUrl).build();
                    client.newCall(request).enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            // 连接失败的回调
                            runWebViewFunction(Cache_Runnable);
                        }

                        @Override
                        public void onResponse(Call call, Response response)
                                throws IOException {
                            // 获取连接的response
                            try {
                                if (response.code() == 200) {
                                    runWebViewFunction(Default_Runnable);
                                    // 连接成功
                                } else {
                                    runWebViewFunction(Cache_Runnable);
                                }
                            } catch (Exception e) {
                                // 出现异常
                                runWebViewFunction(Cache_Runnable);
                                e.printStackTrace();
                            } finally {
                                // Closing the body releases the connection whichever branch ran.
                                response.body().close();
                            }
                        }
                    });
                }

            }
        });
    }

    private void runWebViewFunction(Runnable runnable) {
        mUIHandler.post(runnable);
    }

    /**
     * The JS string is captured at call time and loaded on the main thread.
     */
    private void runJsString(final String js) {
        runWebViewFunction(new Runnable() {
            @Override
            public void run() {
                if (wv != null && !TextUtils.isEmpty(js)) {
                    wv.loadUrl(js);
                }
            }
        });
    }

    /**
     * "invokeWebjs" is not a whitelist item, so its calls pass only from a page whose host
     * matches.
     */
    private void initInvokeWebJsService() {
        registerService(INVOKEWEBJS_SERVICE, new InvokeWebJsServiceJS());
    }

    /**
     * Handles only "callback". It reads callbackId as a long and iCode as an int, then calls the
     * listener stored under that id. A missing key throws a JSONException, which is printed. It
     * returns false in every case, so dispatchUrl reports the call as not handled.
     */
    private class InvokeWebJsServiceJS implements QQWebViewJSListener {
        @Override
        public boolean onJsCallNativeFunc(String func, JSONObject param) {
            if(TextUtils.isEmpty(func) || param == null) {
                return (false);
            }
            if (func.equals(INVOKEWEBJS_FUNCNAME)) {
                try {
                    long callbackid = param.getLong("callbackId");
                    int iCode = param.getInt("iCode");
                    if (mCallBackMap != null && mCallBackMap.size() > 0) {
                        IJsCallBackListener mJsCallBackListener = mCallBackMap
                                .get(callbackid);
                        mJsCallBackListener.onJsCallBack(iCode);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return false;
        }
    }

    /**
     * funcName and the JSON go into the script as they are. Example: funcName "'play'" with
     * {"a":1} gives javascript:tmsFireEvent('play',{"a":1}), so a name needs quotes to be a JS
     * string.
     */
    public void invokeWebJs(Activity activity, String funcName,
                            JSONObject jsonObject) {
        if (wv != null) {
            mJsStr = "javascript:" + INVOKE_JS_FUNCTION + "(" + funcName + ","
                    + jsonObject + ")";
            runJsString(mJsStr);
        }

    }
    /**
     * Example: id "3", code 0, param "{}" gives javascript:tmsCallback(3, 0,{}); id and param are
     * inserted without quoting.
     */
    public void jsCallNativeCallBack(Activity activity, String id, int code, String param) {
        jsCallNativeCallBack(activity, CALLBACK_FUNCTION, id, code, param);
    }
    public void jsProgressCallBack(Activity activity, String id, int code, String param) {
        jsCallNativeCallBack(activity, PROGRESSCALLBACK_FUNCTION, id, code, param);
    }
    public void jsCallNativeCallBack(Activity activity, String CallBackName, String id, int code, String param) {
        if (wv != null) {
            mJsStr = "javascript:" + CallBackName + "(" + id + ", " + code + ","
                    + param + ")";
            runJsString(mJsStr);
        }
    }
}
