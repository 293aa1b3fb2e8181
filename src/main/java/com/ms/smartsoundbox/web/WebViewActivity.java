/*
 * Shows a web page in a CustomWebView under a title bar. When the USER_input_url flag is set, the
 * URL from the intent is loaded directly. Otherwise a guide URL is fetched on an io thread with
 * sceneCode "aiboxguide", parsed with Gson into aiboxguideResp, and loaded on the main thread.
 * After each page finishes, the title becomes the intent's title or, if there is none, the page's
 * own title. File-chooser results are routed back to the web view's pending upload callbacks. The
 * fetch and the web view are released when the activity is destroyed.
 */
package com.ms.smartsoundbox.web;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.zalmevik.hiphone.webappbase.view.CustomWebView;
import com.jaeger.library.StatusBarUtil;
import com.ms.smartsoundbox.R;
import com.ms.smartsoundbox.base.BaseActivity;
import com.ms.smartsoundbox.entity.aiboxguideResp;
import com.ms.smartsoundbox.utils.HiCloudSDKWrapper;
import com.ms.smartsoundbox.utils.Logger;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

public class WebViewActivity extends BaseActivity {
    private static final String TAG = "WebViewActivity";
    /**
     * Intent extra key; when true the top back bar is hidden.
     */
    public static final String GONE_back = "gone back";
    /**
     * Intent extra key for a fixed title; without it each page's own title is shown.
     */
    public static final String TITLE = "title";
    /**
     * Intent extra key for the URL, loaded directly or kept as the fallback if the server supplies
     * none.
     */
    public static final String URL = "Url";
    public static final String USER_input_url="useBaseUrl";//如果是Url 标志是用户输入，直接使用该Url，如果不是则去服务器后去url
    private CustomWebView mWebView;
    private String url;
    /**
     * Holds the server fetch so onDestroy can cancel it; stays null on the direct-URL path.
     */
    private Disposable mDisposable;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_web);

        Intent intent = getIntent();
        String title = intent.getStringExtra(TITLE);

        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        if (intent.getBooleanExtra(GONE_back, false)) {
            findViewById(R.id.layout_top_back).setVisibility(View.GONE);
        }

        url = intent.getStringExtra(URL);
        Logger.i(TAG,url);
        mWebView = (CustomWebView) findViewById(R.id.webView);
        // A missing extra counts as false, so the server path is the default.
        if(getIntent().getBooleanExtra(USER_input_url,false)==true) {
            mWebView.loadUrl(url);
        }else{
            getUrlFromServer();
        }

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The title is captured from the intent once, so it is reapplied after every
                // finished page, including in-page navigation.
                if (title == null) {
                    ((TextView) findViewById(R.id.tv_title)).setText(view.getTitle());
                } else {
                    ((TextView) findViewById(R.id.tv_title)).setText(title);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        //文字黑色
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        //白色 透明度：0
        StatusBarUtil.setColor(this, getResources().getColor(R.color.white), 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 100 answers the single-Uri upload callback and 101 the Uri[] one. Each callback is
        // answered once and then cleared. On cancel, both 100 and 101 receive null.
        if (requestCode == 100) {
            ValueCallback<Uri> uploadMessage = mWebView.getUploadMessage();
            // With no pending callback, the chooser result is dropped.
            if (null == uploadMessage)
                return;
            Uri result = data == null || resultCode != Activity.RESULT_OK ? null
                    : data.getData();

            uploadMessage.onReceiveValue(result);
            mWebView.setUploadMessage(null);
        } else if (requestCode == 101) {
            ValueCallback<Uri[]> uploadMessageAboveL = mWebView.getmUploadMessage();
            if (null == uploadMessageAboveL) {
                return;
            }
            Uri result = (data == null || resultCode != Activity.RESULT_OK) ? null :
                    data.getData();

            // A single picked Uri is wrapped in a one-element array; null is passed through
            // unchanged.
            uploadMessageAboveL.onReceiveValue(result == null ? null : new Uri[] { result });
            mWebView.setmUploadMessage(null);
        }
    }

    private void getUrlFromServer(){
        mDisposable = Observable.create(new ObservableOnSubscribe<aiboxguideResp>() {
            @Override
            public void subscribe(ObservableEmitter<aiboxguideResp> emitter) throws Exception {
                // The public request parameters from setPublic get the scene code added before the
                // call.
                HashMap<String, String> requestMap = HiCloudSDKWrapper.setPublic();
                requestMap.put("sceneCode","aiboxguide" );
                String specInfo = HiCloudSDKWrapper.getVoiceBoxService().specInfo(HiCloudSDKWrapper.DOMAIN_NAME_DETAIL, false, requestMap);
                Logger.d("使用说明"," result: "+specInfo);
                aiboxguideResp resp;
                // Malformed JSON, or a null result from Gson, falls back to an empty response
                // instead of failing the stream.
                try{
                    Gson gson = new Gson();
                    resp= gson.fromJson(specInfo, aiboxguideResp.class);
                }catch(JsonSyntaxException e){
                    e.printStackTrace();
                    resp= new aiboxguideResp();
                }
                if (resp == null) {
                    resp = new aiboxguideResp();
                }
                emitter.onNext(resp);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<aiboxguideResp>() {
                    @Override
                    public void accept(aiboxguideResp resp) throws Exception {
                        // Only a resultCode of 0 lets the server URL replace the intent one, and
                        // that replacement may itself be null.
                        if(resp.resultCode==0) {
                            url = resp.url;
                        }
                        if (url!=null && URLUtil.isNetworkUrl(url)) {
                            mWebView.loadUrl(url);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // A failure thrown by the request is only logged, and nothing is loaded.
                        Logger.d(TAG, "getUrlFromServer error: " + throwable);
                    }
                });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back closes the activity instead of stepping back through web history; other keys
            // are reported as unhandled.
            case KeyEvent.KEYCODE_BACK:
                finish();
                return true;
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        // The fetch is cancelled first so a late result cannot load into the destroyed web view.
        if (mDisposable != null) {
            mDisposable.dispose();
        }
        mWebView.destroy();
        super.onDestroy();
    }
}
