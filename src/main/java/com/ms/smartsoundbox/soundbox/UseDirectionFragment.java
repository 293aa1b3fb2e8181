/*
 * Shows the speaker's usage instructions in a WebView. onCreate starts a cloud specInfo request
 * with sceneCode aiboxguide on an IO thread and parses the JSON with Gson. Parse failures or a
 * null result fall back to an empty response. On the main thread it uses the server URL when
 * resultCode is 0, otherwise a built-in default, and loads the page only if that URL is http or
 * https. The subscription is kept so onDestroy can dispose it.
 */
package com.ms.smartsoundbox.soundbox;

import android.os.Bundle;
import android.view.View;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.ms.smartsoundbox.R;
import com.ms.smartsoundbox.base.BaseFragment;
import com.ms.smartsoundbox.entity.aiboxguideResp;
import com.ms.smartsoundbox.utils.HiCloudSDKWrapper;
import com.ms.smartsoundbox.utils.Logger;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

/**
 * 音箱的使用说明
 */

public class UseDirectionFragment extends BaseFragment {

    private WebView mWebView;
    private SoundBoxActivity mActivity;
    private String TAG="UseDirectionFragment";
    /**
     * Holds the URL request so onDestroy can cancel it and a late result never reaches the
     * WebView.
     */
    private Disposable mDisposable;
    private int flag;//使用说明的标记

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The request starts before the view exists; the result is applied on the main thread and
        // expects initView to have set mWebView by then.
        getUrlFromServer();
    }

    @Override
    public void onDestroy() {
        if (mDisposable != null) {
            mDisposable.dispose();
            mDisposable = null;
        }
        super.onDestroy();
    }

    @Override
    protected int getLayoutID() {
        return R.layout.fragment_setup_sb_help;
    }

    @Override
    protected void initView(View view, Bundle bundle) {
        // Requires an Integer stored under "flag" in the fragment arguments.
        flag= (Integer) getArguments().getSerializable("flag");
        mActivity = (SoundBoxActivity) getActivity();
        TextView tv_title = view.findViewById(R.id.tv_title);
        tv_title.setText("使用说明");
        mWebView = view.findViewById(R.id.help_content);
        View back = view.findViewById(R.id.btn_back);
        back.setOnClickListener(this);
    }

    @Override
    protected void onViewClick(int id) {
        getFragmentManager().popBackStack();
    }

    //从服务器获取url
    private void getUrlFromServer(){
        mDisposable = Observable.create(new ObservableOnSubscribe<aiboxguideResp>() {
            @Override
            public void subscribe(ObservableEmitter<aiboxguideResp> e) throws Exception {
                HashMap params = HiCloudSDKWrapper.setPublic();
                params.put("sceneCode","aiboxguide");
                // Blocking network call, allowed because subscribe runs on the IO scheduler.
                String result = HiCloudSDKWrapper.getVoiceBoxService().specInfo(HiCloudSDKWrapper.DOMAIN_NAME_DETAIL, false, params);
                Logger.d("使用说明"," result: "+result);
                aiboxguideResp resp;
                try {
                    Gson gson = new Gson();
                    resp = gson.fromJson(result, aiboxguideResp.class);
                } catch (JsonSyntaxException e1) {
                    e1.printStackTrace();
                    // Parse errors fall back to an empty response instead of failing the stream,
                    // so the subscriber always receives a value.
                    resp=new aiboxguideResp();
                }
                // an empty or null result parses to null
                if (resp == null) {
                    resp = new aiboxguideResp();
                }
                e.onNext(resp);
                e.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<aiboxguideResp>() {
                    @Override
                    public void accept(aiboxguideResp info) throws Exception {
                        // Built-in default, replaced only when the server reports resultCode 0.
                        String url= "http://download.soundbox.example/e-spec/voice-box-intro.html";
                        if (info.resultCode ==0){
                            url=info.url;
                        }
                        // A null URL, or one that is not http or https such as a value without a
                        // scheme, leaves the WebView empty.
                        if (null!=url && URLUtil.isNetworkUrl(url)){
                            mWebView.loadUrl(url);
                        }
                    }
                });
    }


}
