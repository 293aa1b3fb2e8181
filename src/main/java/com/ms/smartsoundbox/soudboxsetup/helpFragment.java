/*
 * Shows a help page in a WebView. onCreate starts a request on an I/O thread for the guide
 * settings with scene code aiboxguide. The parsed response comes back on the main thread, which
 * loads its url when resultCode is 0 and a fixed built-in page otherwise. The back button returns
 * to the PRE step, and the request is disposed in onDestroy.
 */
package com.ms.smartsoundbox.soudboxsetup;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.jaeger.library.StatusBarUtil;
import com.ms.smartsoundbox.R;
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

public class helpFragment extends Fragment {

    private SetupSoundboxActivity mActivity;

    private WebView mWebView;

    private Disposable mDisposable;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = (SetupSoundboxActivity) getActivity();
        // Started in onCreate, so the fetch runs once per fragment instance and not on every view
        // recreation.
        getUrlFromServer();
    }

    @Override
    public void onDestroy() {
        // Cancels the request if it is still running, so its callback does not fire after the
        // fragment is gone.
        if (mDisposable != null) {
            mDisposable.dispose();
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The light status bar flag turns the system icons dark to suit the white status bar color
        // set next.
        getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        StatusBarUtil.setColor(getActivity(), getResources().getColor(R.color.white), 0);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setup_sb_help, container, false);

        TextView title = view.findViewById(R.id.tv_title);
        title.setText(R.string.help);
        mWebView = (WebView) view.findViewById(R.id.help_content);
        view.findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back switches the activity to the PRE step instead of popping the back stack.
                mActivity.switchFragment(SetupSoundboxActivity.SETUP_SB_STATUS.PRE);
            }
        });
        return view;
    }

    private void getUrlFromServer(){
        mDisposable = Observable.create(new ObservableOnSubscribe<aiboxguideResp>() {
            @Override
            public void subscribe(ObservableEmitter<aiboxguideResp> emitter) throws Exception {
                HashMap<String, String> hashMap;
                hashMap = HiCloudSDKWrapper.setPublic();
                hashMap.put("sceneCode", "aiboxguide");
                String result = HiCloudSDKWrapper.getVoiceBoxService().specInfo(HiCloudSDKWrapper.DOMAIN_NAME_DETAIL,
                        false, hashMap);
                Logger.d("帮助"," result: "+result);
                // If parsing throws JsonSyntaxException, this default object is kept, so the
                // stream still emits a value.
                aiboxguideResp resp = new aiboxguideResp();
                try {
                    resp = new Gson().fromJson(result, aiboxguideResp.class);
                }catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
                // Gson returns null for null or empty input. A fresh object replaces it here
                // because RxJava 2 rejects null onNext values.
                if (resp == null) {
                    resp = new aiboxguideResp();
                }
                emitter.onNext(resp);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<aiboxguideResp>() {
            @Override
            public void accept(aiboxguideResp resp) throws Exception {
                // This default page is used unless the server answers with resultCode 0.
                String url = "https://guide.example/aibox/voice-box-intro.html";
                if(resp.resultCode == 0)
                    url = resp.url;
                // Only http and https URLs pass isNetworkUrl. Example: resultCode 0 with a null or
                // non-network url loads nothing, and the WebView stays blank.
                if(url != null) {
                    if(URLUtil.isNetworkUrl(url)) mWebView.loadUrl(url);
                }
            }
        });
    }
}
