/*
 * Drives a QQWebView that shows account and user-center web pages. Before each loadURL it clears
 * session cookies and writes account and device cookies, then loads the page. View events reach an
 * optional UIEventListener through mViewListener. Page scripts call into mJSListener, which
 * dispatches by function name to native handlers; these answer by evaluating a JavaScript callback
 * in the page or by notifying an optional BusinessEventListener. Device binding goes through
 * LoginProxy, and a query that finds another account bound shows a dialog that either closes the
 * page or rebinds. onDestroy must come last, because every other method uses the destroyed view.
 */
package com.ms.smartsoundbox.music.qq;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import androidx.annotation.Nullable;

import com.ms.smartsoundbox.music.QQAccountManager;
import com.ms.smartsoundbox.utils.Logger;
import com.tencent.ai.tvs.LoginProxy;
import com.tencent.ai.tvs.core.account.AccountInfoManager;
import com.tencent.ai.tvs.core.account.TVSAccountInfo;
import com.tencent.ai.tvs.core.common.TVSCallback;
import com.tencent.ai.tvs.core.common.TVSCallback1;
import com.tencent.ai.tvs.core.common.TVSDevice;
import com.tencent.ai.tvs.core.common.TVSDeviceBindType;
import com.tencent.ai.tvs.env.ELoginEnv;
import com.tencent.ai.tvs.env.EUserAttrType;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class QQWebController {

    private final static String TAG = "QQWebController";

    /**
     * Every method here acts on this view; the constructor also registers the JS bridge on it.
     */
    private final QQWebView mWebView;

    /**
     * May be null at any time, so every forward to it is guarded and events are dropped while it
     * is unset.
     */
    private UIEventListener mUIEventListener;

    /**
     * Receives account-invalid, close and pass-through events; each call is null-checked, so with
     * no listener these events are silently lost.
     */
    private BusinessEventListener mBusinessEventListener;

    /**
     * Field initializers run before this body, so mViewListener and mJSListener are already
     * non-null here. The bridge is registered under the service name DDApi.
     */
    public QQWebController(QQWebView webView) {
        mWebView = webView;
        mWebView.setListener(mViewListener);
        mWebView.registerService("DDApi", mJSListener);
    }

    /**
     * Loads with the tvstoken cookie included.
     */
    public void loadURL(String url) {
        loadURL(url, true);
    }

    /**
     * With needSetting false the token is passed as null, which skips only the tvstoken cookie;
     * session cookies are still cleared and the other cookies rewritten. Cookies are written
     * before loadUrl so the first request carries them.
     */
    public void loadURL(String url, boolean needSetting) {
        String tvsToken = QQAccountManager.getInstance(mWebView.getContext()).getAuthorization();
        setCookieWithTVSToken(!needSetting ? null : tvsToken, QQAppIDInfo.getDevice(mWebView.getContext()));
        mWebView.loadUrl(url);
    }


    /**
     * The base host depends on the environment: EX uses the fixed host here rather than
     * getUserCenterUrl's mapping, and all other environments use getUserCenterUrl. A page path is
     * then appended; for example, FEEDBACK gives base + /feedback.html. The result always goes
     * through loadURL(url), so the token cookie is set.
     */
    public void toPresetURL(EUserAttrType value) {
        String presetURL;
        if (LoginProxy.getInstance().getEnv() == ELoginEnv.EX) {
            presetURL = "https://ddsdk.html5.qq.com";
        } else {
            presetURL = getUserCenterUrl();
        }
        switch (value) {
            case HOMEPAGE:
                presetURL = presetURL + "";
                break;
            case CPOPERATION:
                presetURL = presetURL + "/diamond_get.html";
                break;
            case INFOSETTING: // 个人信息页
                presetURL = presetURL + "/dingdang_info.html";
                break;
            case AGREEMENT: // 用户协议
                presetURL = presetURL + "/doc/dingdang_agreement.html";
                break;
            case PRIVACY: // 隐私协议
                presetURL = presetURL + "/doc/privacy.html";
                break;
            case FEEDBACK: // 意见反馈
                presetURL = presetURL + "/feedback.html";
                break;
            case RECHARGE: // 充值
                presetURL = presetURL + "/recharge.html";
                break;
            case AGREEMENT_V1: // 用户协议
                presetURL = presetURL + "/doc/dingdang_agreement_v1.html";
                break;
            case AUTH: // 授权页
                presetURL = presetURL + "/v2p/login.html";
                break;
            case QQ_MUSIC: // qq音乐
                presetURL = presetURL + "/v2m/music";
                break;
            case IOT://智能家居
                presetURL = presetURL + "/smartHome";
                break;
            // HOMEPAGE and any unlisted value load the bare base host.
            default:
                break;
        }
        loadURL(presetURL);
    }

    /**
     * Returns whether navigation happened, so a caller can choose another action when there is no
     * forward history.
     */
    public boolean goForward() {
        if (mWebView.canGoForward()) {
            mWebView.goForward();
            return true;
        }
        return false;
    }

    /**
     * Returns false when there is no back history, leaving the caller to decide what to do, for
     * example close the screen.
     */
    public boolean goBack() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return false;
    }

    public void stop() {
        mWebView.stopLoading();
    }

    public void reload() {
        mWebView.reload();
    }

    /**
     * An empty id drops the id argument from the generated call. See execCallbackFunction for the
     * script shape.
     */
    public void execJS(String funcName, String funcParam, String id) {
        execCallbackFunction(funcName, funcParam, id);
    }

    /**
     * Like execJS, but passes retCode as the first argument of the page callback.
     */
    public void execJSV2(String funcName, int retCode, String funcParam, String id) {
        execCallbackFunctionV2(funcName, retCode, funcParam, id);
    }

    public void setUIEventListener(UIEventListener eventListener) {
        mUIEventListener = eventListener;
    }

    public void setBusinessEventListener(BusinessEventListener eventListener) {
        mBusinessEventListener = eventListener;
    }

    /**
     * Called only from mViewListener. onLoadProgress also receives a forced 0 at page start and
     * 100 at page finish, in addition to the view's own progress values.
     */
    public interface UIEventListener {
        void onLoadProgress(int newProgress);

        boolean shouldOverrideUrlLoading(String url);

        void onScrollChanged(int l, int t, int oldl, int oldt);

        void onLoadStarted(String url);

        void onLoadFinished(String url);

        void onLoadError();

        void onReceiveTitle(String title);

        void requireUISettings(String data);
    }

    /**
     * Called from bridge handlers and binding callbacks. onAccountInvalid is triggered by several
     * different bridge names.
     */
    public interface BusinessEventListener {
        /**
         * TVS_token 无效
         */
        void onAccountInvalid();

        /**
         * 请求关闭界面
         */
        void requireCloseWebView();

        /**
         * 收到透传数据
         *
         * @param value 透传数据
         */
        void onReceiveProxyData(JSONObject value);
    }

    /**
     * Loads an empty document first, then clears history and destroys the view. After this no
     * other method of the controller may be called.
     */
    public void onDestroy() {
        mWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
        mWebView.clearHistory();
        mWebView.destroy();
    }

    public void onPickFileResult(int requestCode, Intent data) {
    }

    private String mH5Id = "";

    /**
     * Runs one binding action for the device from QQAppIDInfo. Every result arrives asynchronously
     * in a LoginProxy callback. A successful unbind logs out and requests close. A query that
     * finds a different bound openid shows a choice dialog, and a query error falls back to
     * BIND_TYPE.
     */
    private void requestBindingOp(final EManageType value) {
        Logger.i(TAG, " requestBindingOp：" + value);
        final TVSDevice device = QQAppIDInfo.getDevice(mWebView.getContext());
        // With no recorded login platform there is no account to act for, so every operation is
        // skipped silently.
        if (QQAccountManager.getInstance(mWebView.getContext()).getLoginPlatfor() == null) {
            return;
        }
        if (EManageType.BIND_TYPE == value) {
            // Bind results are only logged; neither the page nor any listener is told.
            LoginProxy.getInstance().bindPushDevice(device, new TVSCallback() {

                @Override
                public void onError(int code) {
                    Logger.d(TAG, "绑定设备: onError: code = " + code);
                }

                @Override
                public void onSuccess() {
                    Logger.d(TAG, "绑定设备: success");
                }

            });
        } else if (EManageType.UNBIND_TYPE == value) {
            LoginProxy.getInstance().unbindPushDevice(device, new TVSCallback() {

                @Override
                public void onError(int code) {
                    Logger.d(TAG, "删除绑定设备: onError: code = " + code);
                }

                @Override
                public void onSuccess() {
                    // Logout happens only after the unbind succeeds; on error the code only logs.
                    LoginProxy.getInstance().logout();
                    if (null != mBusinessEventListener) {
                        mBusinessEventListener.requireCloseWebView();
                    }
                }

            });
        } else if (EManageType.QUERY_BIND_ACCOUNT_TYPE == value) {
            Logger.d(TAG, " qq_music query bind account of device: " + device.dsn);
            LoginProxy.getInstance().getBoundAccount(device, new TVSCallback1<TVSAccountInfo>() {

                @Override
                public void onSuccess(TVSAccountInfo argCur) {
                    String currentUin = argCur.getOpenID();
                    String argPre = AccountInfoManager.getInstance().getOpenID();
                    Logger.i(TAG, " 获取绑定设备： bind openid: " + currentUin + " current openid: " + argPre);
                    // A null bound openid counts as not bound and takes the else branch. For
                    // example, bound A and current B shows the dialog, while bound A and current A
                    // only logs.
                    if (currentUin != null && !currentUin.equals(argPre)) {
                        Logger.i(TAG, " 当前设备已被其他账号绑定 ");
                        // Prevents stacking a second dialog when another query result arrives
                        // while one is still showing.
                        if (alertDialog == null || !alertDialog.isShowing()) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(mWebView.getContext());
                            builder.setTitle("设备已被绑定");
                            builder.setMessage("当前设备已被其他账号绑定, 继续登陆将会自动与之前的账户解绑");
                            // The positive button is labelled cancel and closes the page; the
                            // negative button, continue, rebinds the device to the current
                            // account.
                            builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (null != mBusinessEventListener) {
                                        mBusinessEventListener.requireCloseWebView();
                                    }
                                }

                            });
                            builder.setNegativeButton("继续", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    requestBindingOp(EManageType.BIND_TYPE);
                                }

                            });
                            // Neither the back key nor an outside touch dismisses the dialog, so
                            // the user must press one of the two buttons.
                            builder.setCancelable(false);
                            alertDialog = builder.create();
                            alertDialog.setCanceledOnTouchOutside(false);
                            alertDialog.show();
                        }
                    } else {
                        Logger.i(TAG, " 该设备: " + device.dsn + " 已绑定到当前账户");
                    }
                }

                @Override
                public void onError(int code) {
                    Logger.d(TAG, "获取绑定设备: onError: code = " + code);
                    // A failed query is treated like an unbound device, and binding is attempted
                    // anyway.
                    requestBindingOp(EManageType.BIND_TYPE);
                }

            });
        }
    }

    /**
     * Keeps the last dialog created so that the query path can check whether it is still showing.
     */
    private AlertDialog alertDialog;

    /**
     * Builds the JSON that answers the page's getAccountInfo call. fromModelType is "1" for qq,
     * "0" for wx, and omitted for any other platform; the cookie path instead treats every non-wx
     * platform as qq. A JSONException stops filling at the failing key, so the page can receive a
     * partial object.
     */
    private JSONObject getAccountInfo() {
        JSONObject accountInfo = new JSONObject();
        QQAccountManager am = QQAccountManager.getInstance(mWebView.getContext());
        try {
            if ("qq".equals(am.getLoginPlatfor())) {
                accountInfo.put("fromModelType", "1");
            } else if ("wx".equals(am.getLoginPlatfor())) {
                accountInfo.put("fromModelType", "0");
            }
            accountInfo.put("openid", am.getOpenId());
            accountInfo.put("appid", am.getAppId());
            accountInfo.put("productid", "APP_KEY_PLACEHOLDER:ACCESS_TOKEN_PLACEHOLDER");
            accountInfo.put("devid", QQAccountManager.getInstance(mWebView.getContext()).getDSN());
            accountInfo.put("devoem", "SoundBox");
            accountInfo.put("devtype", TVSDeviceBindType.TVS_SPEAKER);
            accountInfo.put("tvstoken", am.getAuthorization());
            accountInfo.put("packageName", mWebView.getContext().getPackageName());
            accountInfo.put("platform", "Android");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Logger.i(TAG, " account info: openid = " + accountInfo.optString("openid"));
        return accountInfo;
    }

    private boolean mPermissionToastShown = false;

    /**
     * Passes the page's data string to the UI listener. A missing key becomes an empty string
     * through optString.
     */
    private void jsWebpageSettings(JSONObject arg) {
        Logger.i(TAG, " js web setting: " + arg);
        String data = arg.optString("data");
        if (mUIEventListener != null) {
            mUIEventListener.requireUISettings(data);
        }
    }

    /**
     * Builds funcName(funcParam) or funcName(funcParam,'id') and runs it in the page. funcParam is
     * inserted as raw script text, so it must already be a valid JS expression such as JSON. For
     * example, cb, {"a":1} and id 7 give javascript:cb({"a":1},'7'). KitKat and later use
     * evaluateJavascript and log the returned value; older versions load the script as a
     * javascript: URL. The parameter mH5Id hides the field of the same name.
     */
    private void execCallbackFunction(String funcName, String funcParam, String mH5Id) {
        Logger.v("", "execCallbackFunction funcName = " + funcName);
        String script;
        if ("".equals(mH5Id)) {
            script = "javascript:" + funcName + "(" + funcParam + ")";
        } else {
            script = "javascript:" + funcName + "(" + funcParam + ",'" + mH5Id + "')";
        }
        if (mWebView != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                mWebView.evaluateJavascript(script, new ValueCallback<String>() {

                    @Override
                    public void onReceiveValue(String value) {
                        Logger.i(TAG, " onReceiveValue: " + value);
                    }
                });
            } else {
                mWebView.loadUrl(script);
            }
        }
    }

    /**
     * Same as execCallbackFunction, with retCode inserted first. For example, cb, 0, {} and an
     * empty id give javascript:cb(0, {}).
     */
    private void execCallbackFunctionV2(String funcName, int retCode, String funcParam, String mH5Id) {
        Logger.v(TAG, "execCallbackFunctionV2 funcName = " + funcName + ", retCode = " + retCode + ", funcParam = " + funcParam);
        String script;
        if ("".equals(mH5Id)) {
            script = "javascript:" + funcName + "(" + retCode + ", " + funcParam + ")";
        } else {
            script = "javascript:" + funcName + "(" + retCode + ", " + funcParam + ", '" + mH5Id + "')";
        }
        if (mWebView != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                mWebView.evaluateJavascript(script, new ValueCallback<String>() {

                    @Override
                    public void onReceiveValue(String value) {
                        Logger.i(TAG, " onReceiveValue: " + value);
                    }
                });
            } else {
                mWebView.loadUrl(script);
            }
        }
    }


    /**
     * Selects which branch requestBindingOp runs.
     */
    public enum EManageType {
        BIND_TYPE, UNBIND_TYPE, QUERY_BIND_ACCOUNT_TYPE;
    }


    /**
     * Dispatches bridge calls on an exact, case-sensitive funcName match. Returning true marks the
     * name as handled, and unknown names return false. The names wxlogin, wxrefresh, qqlogin,
     * acctInvalid and tvstokenrefresh all end in onAccountInvalid.
     */
    QQWebViewJSListener mJSListener = new QQWebViewJSListener() {

        @Override
        public boolean onJsCallNativeFunc(String funcName, JSONObject funcParam) {
            Logger.v(TAG, "qq_music onJsCallNativeFunc funcName = " + funcName + ", funcParam = " + funcParam);
            if ("wxlogin".equals(funcName) || "wxrefresh".equals(funcName) || "qqlogin".equals(funcName)) {
                if (null != mBusinessEventListener) {
                    mBusinessEventListener.onAccountInvalid();
                }
                return true;
            } else if ("unbind".equals(funcName)) {
                jsUnbind();
                return true;
            } else if ("getAccountInfo".equals(funcName)) {
                jsGetAccountInfo(funcParam);
                return true;
            } else if ("proxydata".equals(funcName)) {
                jsHandleProxyData(funcParam);
                return true;
            } else if ("finishactivity".equals(funcName)) {
                if (null != mBusinessEventListener) {
                    mBusinessEventListener.requireCloseWebView();
                }
                return true;
            } else if ("settings".equals(funcName)) {
                jsWebpageSettings(funcParam);
                return true;
            } else if ("reqCloudDDAuth".equals(funcName)) {
                jsReqCloudDDAuth();
                return true;
            } else if ("reqCloudDDAppState".equals(funcName)) {
                jsReqCloudDDAppState(funcParam);
                return true;
            } else if ("acctInvalid".equals(funcName)) {
                if (null != mBusinessEventListener) {
                    mBusinessEventListener.onAccountInvalid();
                }
                return true;
            } else if ("tvstokenrefresh".equals(funcName)) {
                if (null != mBusinessEventListener) {
                    mBusinessEventListener.onAccountInvalid();
                }
                return true;
            }
            return false;
        }

        // Answers the page callback named in "callback" with retCode 0 and
        // {"cloudappstate":true|false}, based on getPackageInfo. Missing "callback" or "id" keys
        // become empty strings, and an empty id drops the id argument. A JSONException from put is
        // only printed, so the page then gets no answer.
        private void jsReqCloudDDAppState(JSONObject funcParam) {
            try {
                String callBackName = funcParam.optString("callback");
                String mH5Id = funcParam.optString("id");
                boolean ret = getPackageInfo();
                JSONObject dataResult = new JSONObject();
                dataResult.put("cloudappstate", ret);
                execCallbackFunction(callBackName, 0, dataResult.toString(), mH5Id);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Builds the same script shape as the outer execCallbackFunctionV2, but logs the full
        // script and ignores the evaluation result. Because it shares the outer
        // execCallbackFunction's name, it hides that method inside this anonymous class.
        private void execCallbackFunction(String funcName, int retCode, String funcParam, String mH5Id) {
            Logger.i("TVSWebController", "execCallbackFunctionV2 funcName = " + funcName + ", retCode = " + retCode + ", funcParam = " + funcParam);
            String script;
            if ("".equals(mH5Id)) {
                script = "javascript:" + funcName + "(" + retCode + ", " + funcParam + ")";
            } else {
                script = "javascript:" + funcName + "(" + retCode + ", " + funcParam + ", '" + mH5Id + "')";
            }
            Logger.i("TVSWebController", "execCallbackFunctionV2: script = " + script);
            if (mWebView != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    mWebView.evaluateJavascript(script, new ValueCallback<String>() {

                        @Override
                        public void onReceiveValue(String value) {
                        }
                    });
                } else {
                    mWebView.loadUrl(script);
                }
            }
        }

        // Returns true only if the package manager finds the named package. A not-found error, or
        // any other exception along the LoginProxy context chain, yields false.
        private boolean getPackageInfo() {
            try {
                PackageInfo info = LoginProxy.getInstance().getContext().getApplicationContext().getPackageManager().getPackageInfo("com.tencent.ai.dobby", PackageManager.GET_SIGNATURES);
                return info != null;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        private void jsReqCloudDDAuth() {
            QQAppIDInfo.getDevice(mWebView.getContext());
        }

        private String getActivity() {
            String className = "";
            try {
                ActivityManager activityManager = (ActivityManager) LoginProxy.getInstance().getContext().getSystemService(
                        Context.ACTIVITY_SERVICE);

                List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(1);

                ComponentName componentName = runningTaskInfos.get(0).topActivity;
                className = componentName.getClassName();
                Logger.i(TAG, " running task: " + className);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return className;
        }

        // The call is qualified with QQWebController.this because the inner four-argument
        // execCallbackFunction hides the outer three-argument one.
        private void jsGetAccountInfo(JSONObject funcParam) {
            String callBackName = funcParam.optString("callback");
            String mH5Id = funcParam.optString("id");
            QQWebController.this.execCallbackFunction(callBackName, getAccountInfo().toString(), mH5Id);
        }

        // Logout and the close request happen before the unbind starts, so the page may close
        // while the unbind is pending. On success, the unbind callback logs out and requests close
        // a second time.
        private void jsUnbind() {
            LoginProxy.getInstance().logout();
            if (null != mBusinessEventListener) {
                mBusinessEventListener.requireCloseWebView();
            }
            requestBindingOp(EManageType.UNBIND_TYPE);
        }

        // Forwards the whole param object unchanged, including its callback and id keys if
        // present.
        private void jsHandleProxyData(JSONObject funcParam) {
            if (null != mBusinessEventListener) {
                mBusinessEventListener.onReceiveProxyData(funcParam);
            }
        }


    };

    /**
     * Translates WebView callbacks into UIEventListener calls; with no UI listener set, these
     * events are dropped.
     */
    QQWebViewListener mViewListener = new QQWebViewListener() {
        @Override
        public boolean onJsCallNativeFunc(String funcName, JSONObject funcParam) {
            // This view listener handles no bridge names itself.
            return false;
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            // Returning null lets the view load every resource normally.
            return null;
        }

        @Override
        public boolean onShowFileChooser(ValueCallback<Uri[]> filePathCallback, String mimeType) {
            return true;
        }

        @Override
        public void onReceivedTitle(WebView webView, String title) {
            if (mUIEventListener != null) {
                mUIEventListener.onReceiveTitle(title);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returns false, so the view loads the URL itself, when no listener is set; otherwise
            // the listener decides.
            return mUIEventListener != null && mUIEventListener.shouldOverrideUrlLoading(url);
        }

        @Override
        public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
            Logger.i("", " 加载出错了 ");
            if (mUIEventListener != null) {
                mUIEventListener.onLoadError();
            }
        }

        @Override
        public void onReceivedSslError(WebView webView, SslErrorHandler handler, SslError sslError) {
            // Cancelling rejects the certificate, so the page does not load. The UI then gets the
            // same onLoadError as for a network failure.
            handler.cancel();
            Logger.i("", " 证书错误 ");
            if (mUIEventListener != null) {
                mUIEventListener.onLoadError();
            }
        }

        @Override
        public void onScrollChanged(int l, int t, int oldl, int oldt) {
            if (mUIEventListener != null) {
                mUIEventListener.onScrollChanged(l, t, oldl, oldt);
            }
        }

        @Override
        public void onScrollToBottom() {

        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (mUIEventListener != null) {
                mUIEventListener.onLoadProgress(newProgress);
            }
        }

        // Forces progress to 100 before reporting finish, so the indicator completes even if the
        // last progress event was lower.
        @Override
        public void onPageFinished(WebView view, String url) {
            if (mUIEventListener != null) {
                mUIEventListener.onLoadProgress(100);
                mUIEventListener.onLoadFinished(url);
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Start is reported before progress is reset to 0, so the listener sees the new URL
            // first.
            if (mUIEventListener != null) {
                mUIEventListener.onLoadStarted(url);
                mUIEventListener.onLoadProgress(0);
            }
        }
    };

    /**
     * Clears session cookies, then sets account and device cookies on the host chosen by
     * environment, the same choice toPresetURL makes. Before Lollipop this uses CookieSyncManager;
     * from Lollipop it uses removeSessionCookies(null) and flush. With a null device, fixed text
     * values are written in place of the device fields. The tvstoken cookie is written only when a
     * token is given.
     */
    private void setCookieWithTVSToken(@Nullable String tvsToken, TVSDevice device) {
        Context context = mWebView.getContext();
        CookieManager cookieManager = CookieManager.getInstance();
        QQAccountManager am = QQAccountManager.getInstance(mWebView.getContext());
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.removeSessionCookie();
            CookieSyncManager.createInstance(context);
            CookieSyncManager.getInstance().sync();
        } else {
            cookieManager.removeSessionCookies(null);
            cookieManager.flush();
        }
        String url;
        if (LoginProxy.getInstance().getEnv() == ELoginEnv.EX) {
            url = "https://ddsdk.html5.qq.com";
        } else {
            url = getUserCenterUrl();
        }
        cookieManager.setAcceptCookie(true);
        // Any platform other than wx, including null, counts as QQ, so fromModelType becomes "1".
        boolean isQQLogin = !"wx".equals(am.getLoginPlatfor());
        cookieManager.setCookie(url, "fromModelType=" + (isQQLogin ? "1" : "0"));
        cookieManager.setCookie(url, "openid=" + am.getOpenId());
        cookieManager.setCookie(url, "appid=" + am.getAppId());
        cookieManager.setCookie(url, "productid=" + (device == null ? "devid" : device.productID));
        cookieManager.setCookie(url, "devid=" + (device == null ? "dsn" : device.dsn));
        cookieManager.setCookie(url, "devoem=" + (device == null ? "SampleOEM" : device.deviceOEM));
        cookieManager.setCookie(url, "devtype=" + (device == null ? "SPEAKER" : device.deviceType));

        if (tvsToken != null) {
            cookieManager.setCookie(url, "tvstoken=" + (device == null ? "tvstoken" : tvsToken));
        }
        if (context != null) {
            // "from" is "dingdang" when the app's package is one of the three listed names, and
            // "dm" otherwise.
            String from = "com.tencent.dingdang.speakermgr".equals(context.getPackageName())
                    || "com.tencent.ai.dobbydemo".equals(context.getPackageName())
                    || "com.tencent.ai.dobby".equals(context.getPackageName()) ? "dingdang" : "dm";
            cookieManager.setCookie(url, "from=" + from);
            cookieManager.setCookie(url, "packageName=" + context.getPackageName());
        }

    }

    /**
     * Maps the login environment to the user-center host. FORMAL and any unlisted value share the
     * same host; TEST and EX each get their own.
     */
    private static String getUserCenterUrl() {
        String url;
        ELoginEnv env = LoginProxy.getInstance().getEnv();
        switch (env) {
            case TEST:
                url = "https://sdk.sparta.html5.qq.com";
                break;
            case EX:
                url = "https://ddsdkgray.html5.qq.com";
                break;
            case FORMAL:
                url = "https://ddsdk.html5.qq.com";
                break;
            default:
                url = "https://ddsdk.html5.qq.com";
                break;
        }
        return url;
    }

    private void resetLoginState() {
        if (mWebView != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                mWebView.evaluateJavascript("javascript:resetloginState()", new ValueCallback<String>() {

                    @Override
                    public void onReceiveValue(String value) {

                    }
                });
            } else {
                mWebView.loadUrl("javascript:resetloginState()");
            }
        }
    }

}
