/*
 * Shows a third-party authorization page in a web view and turns its final redirect into an
 * account grant. The intent supplies the page URL, title, platform code and which flow (JHL or
 * JHK) applies, and shouldOverrideUrlLoading watches each navigation for that flow's callback URL.
 * JHL callbacks are forwarded to IOTContentUtilJhl with this activity as the IOTDataCallBack,
 * whose didReceivedData or didReceivedErr ends the flow. JHK callbacks are parsed here for the
 * authorization code, which goes to SmartHomeMgrJhk on a pool thread. On success the activity
 * returns result "success" plus the platform code to its caller and finishes.
 */
package com.ms.smartsoundbox.smarthome.aiot;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.zalmevik.hiphone.webappbase.view.CustomWebView;
import com.zalmevik.ms.fly2tv.account.SignonManager;
import com.jaeger.library.StatusBarUtil;
import com.ms.smartsoundbox.R;
import com.ms.smartsoundbox.base.BaseActivity;
import com.ms.smartsoundbox.cloud.CloudConfigs;
import com.ms.smartsoundbox.cloud.aiotmgr.AiotDataModel.AiotDevice;
import com.ms.smartsoundbox.smarthome.aiotjhk.SmartHomeMgrJhk;
import com.ms.smartsoundbox.threadpool.ThreadPoolFactory;
import com.ms.smartsoundbox.utils.Logger;
import com.ms.smartsoundbox.widget.LoadingDialog;
import com.ms.smartsoundbox.widget.ToastUtil;
import com.tencent.smtt.export.external.interfaces.JsPromptResult;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

public class IOTWebViewActivity extends BaseActivity implements IOTDataCallBack {

    private static final String TAG = IOTWebViewActivity.class.getSimpleName();

    /**
     * Intent extra keys callers use to configure this page; FROM_2 carries an AiotDevice.FROM
     * value that selects the callback handling.
     */
    public static final String TITLE = "title";
    public static final String URL = "Url";
    public static final String REDRECT_URL="redrect_url";
    public static final String OAUTH_CODE="oauth_code";
    public static final String FROM_2="FROM";
    public static final String PLATFORMCODE = "platformCode";


    private CustomWebView mWebView;
    private String url;
    private AiotDevice.FROM from;
    /**
     * Prefix of the JHK redirect URL; a navigation starting with it is treated as the
     * authorization callback.
     */
    private String redrecturl;
    /**
     * Name of the query parameter holding the JHK authorization code; when missing or empty it
     * falls back to "code".
     */
    private String oauthcode;
    private String platformCode;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_web);
        Intent intent = getIntent();
        String title=intent.getStringExtra(TITLE);
        ((TextView)findViewById(R.id.tv_title)).setText(title);
        // Kept so the result intent can tell the caller which platform was granted.
        platformCode=intent.getStringExtra(PLATFORMCODE);
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        url=intent.getStringExtra(URL);
        redrecturl=intent.getStringExtra(REDRECT_URL);
        oauthcode=intent.getStringExtra(OAUTH_CODE);
        Logger.i(TAG," oauthCode: "+oauthcode);
        from=(AiotDevice.FROM)intent.getSerializableExtra(FROM_2);

        Logger.i(TAG," open url: "+ url+" from: "+from);

        mWebView=findViewById(R.id.webView);
        mWebView.loadUrl(url);
        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Logger.i(TAG, "shouldOverrideUrlLoading : " + url);

                // Only the flow named by the FROM extra is checked; with any other value, or none,
                // every navigation gets the default handling.
                if(from== AiotDevice.FROM.JHL){
                    // A JHL callback must both contain the callback path and point at the
                    // configured cloud domain, so the same path on another host loads normally.
                    if (url.contains("voice/third/Oauth/callback") && CloudConfigs.getDomain().equals(Uri.parse(url).getHost())) {
                        String token = SignonManager.getInstance().getSingonInfo().getToken();
                        // The signed-in user's token is appended as an extra accessToken query
                        // parameter before the URL is handed on.
                        url += "&accessToken="+ token;
                        // the access token is masked in the log
                        Logger.i(TAG, "new url : " + (token != null && !token.isEmpty() ? url.replace(token, "***") : url));

                        // The dialog is posted to the UI thread; didReceivedData or didReceivedErr
                        // dismisses it.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                LoadingDialog.show(IOTWebViewActivity.this);
                            }
                        });
                        IOTContentUtilJhl.getInstance(mcontext).thirdOuthCallback(url,IOTWebViewActivity.this);
                        // Returning true stops the web view from loading the callback URL itself.
                        return true;
                    }
                }else if(from== AiotDevice.FROM.JHK){
                     // Both URLs must be non-null, and startsWith means the prefix must open the
                     // URL rather than appear anywhere in it.
                     if(url!=null&&redrecturl!=null&&url.startsWith(redrecturl)){
                         runOnUiThread(new Runnable() {
                             @Override
                             public void run() {
                                 LoadingDialog.show(IOTWebViewActivity.this);
                             }
                         });
                         // Removes the prefix (and any later copy of it). For example, prefix R
                         // with URL R?code=abc&state=x leaves ?code=abc&state=x.
                         String redirectParams=url.replace(redrecturl,"");

                         if (oauthcode==null||oauthcode.isEmpty()){
                             oauthcode="code";
                         }
                         Logger.i(TAG," oauthCode: "+oauthcode);
                         // First occurrence of the parameter name anywhere in the remainder; in
                         // the example it is 1.
                         int startindex=redirectParams.indexOf(oauthcode);
                         Logger.i(TAG," startindex: "+startindex);

                         if(startindex>=0){

                             String codeMayStr=redirectParams.substring(startindex,redirectParams.length());
                             Logger.i(TAG," codeMayStr: "+codeMayStr);
                             // Cuts at the first & so only this parameter remains:
                             // code=abc&state=x becomes code=abc.
                             int endindex=codeMayStr.indexOf("&");
                             if(endindex>0){
                                 codeMayStr=codeMayStr.substring(0,endindex);
                             }

                             Logger.i(TAG," oauth code: "+codeMayStr);

                             // Strips the name and an optional =, so code=abc yields abc; a
                             // parameter given without = keeps whatever follows the name.
                             if(codeMayStr.startsWith(oauthcode)){
                                 codeMayStr=codeMayStr.substring(oauthcode.length());
                                 if(codeMayStr.startsWith("=")){
                                     codeMayStr=codeMayStr.substring("=".length());
                                 }
                                Logger.i(TAG," final code: "+codeMayStr);
                                 String finalCodeMayStr = codeMayStr;
                                 // startOauthPartner runs on a pool thread. Its boolean result is
                                 // posted back to the UI thread, which dismisses the dialog and
                                 // then either returns success or shows an error toast.
                                 ThreadPoolFactory.getPool().execute(new Runnable() {
                                     @Override
                                     public void run() {
                                         boolean oauthResult=SmartHomeMgrJhk.getInstance(IOTWebViewActivity.this).startOauthPartner(finalCodeMayStr,platformCode);
                                         runOnUiThread(new Runnable() {
                                             @Override
                                             public void run() {
                                                 LoadingDialog.dismiss();
                                                 if(oauthResult){
                                                     Intent intent = new Intent();
                                                     intent.putExtra("result","success");
                                                     intent.putExtra("platformCode",platformCode);
                                                     // Result code 0 is used; IOTMainActivity checks the
                                                     // request code and the result extra, not this code.
                                                     setResult(0,intent);
                                                     finish();
                                                 }else{
                                                     ToastUtil.showToast(mcontext,"授权出错了，请稍后再试吧〜");
                                                 }
                                             }
                                         });

                                     }
                                 });
                             }else{
                                 // A parse failure only dismisses the dialog and shows a toast;
                                 // the page stays open.
                                 runOnUiThread(new Runnable() {
                                     @Override
                                     public void run() {
                                         LoadingDialog.dismiss();
                                         ToastUtil.showToast(mcontext,"参数解析出错");
                                     }
                                 });
                             }

                         }else{
                             // Reached when the code parameter name does not appear after the
                             // prefix at all.
                             runOnUiThread(new Runnable() {
                                 @Override
                                 public void run() {
                                     LoadingDialog.dismiss();
                                     ToastUtil.showToast(mcontext,"参数解析出错");
                                 }
                             });
                         }
                         // The redirect is consumed whatever the parse outcome, so the web view
                         // never loads the redirect target.
                         return true;
                     }

                }
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webRequest) {
                // Delegates to the base class; the callback detection above lives only in the
                // String overload.
                return super.shouldOverrideUrlLoading(webView, webRequest);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

            }
        });

        mWebView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);

                // A page title replaces the header title supplied by the intent; a null or empty
                // title keeps the current one.
                if (title != null && !TextUtils.isEmpty(title)) {
                    ((TextView)findViewById(R.id.tv_title)).setText(title);
                }
            }

            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                Logger.i(TAG,"onJsPrompt url: "+url+" message: "+message +" defaultValue："+defaultValue+
                " result: "+result.toString());
                // When dispatchUrl claims the prompt, it is confirmed with no value and the
                // default prompt dialog is suppressed.
                boolean binterept=dispatchUrl(url,defaultValue);
                if(binterept){
                    result.confirm();
                    return true;
                }

                return super.onJsPrompt(view, url, message, defaultValue, result);
            }

        });
    }

    private boolean dispatchUrl(String url, String defaultValue) {
        return false;

    }


    @Override
    protected void onResume() {
        super.onResume();
        // Dark status bar icons over a white status bar, reapplied on each resume.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.white), 0);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        switch (keyCode) {
            // Back closes the page outright instead of stepping back through web history, so an
            // authorization in progress ends without setting a result.
            case KeyEvent.KEYCODE_BACK:
                finish();
                return true;

        }
        // Other keys are reported unhandled and are not passed to super.
        return false;
    }


    @Override
    protected void onDestroy() {
        // The web view is destroyed before the activity's own teardown.
        mWebView.destroy();
        super.onDestroy();
    }




    @Override
    public void didReceivedData(IOTContentUtilJhl.IOT_ACTION_NAME actionName, Object result) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LoadingDialog.dismiss();

                // Only a Boolean result is interpreted; anything else just dismisses the dialog
                // and leaves the page open.
                if(result instanceof Boolean) {
                   boolean oauthResult= (boolean) result;
                    // Success mirrors the JHK path: result "success" plus the platform code,
                    // result code 0, then finish.
                    if (oauthResult) {
                        Intent intent = new Intent();
                        intent.putExtra("result", "success");
                        intent.putExtra("platformCode",platformCode);
                        setResult(0,intent);
                        finish();
                    } else {
                        ToastUtil.showToast(mcontext, "授权出错了，请稍后再试吧〜");
                    }
                }
            }
        });
    }

    @Override
    public void didReceivedErr(IOTContentUtilJhl.IOT_ACTION_NAME actionName) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LoadingDialog.dismiss();
                // Any error from the JHL callback request only dismisses the dialog and shows a
                // network-error toast; actionName is not consulted.
                ToastUtil.showToast(mcontext,"网络出了点问题，请稍后再试吧〜");
            }
        });
    }
}
