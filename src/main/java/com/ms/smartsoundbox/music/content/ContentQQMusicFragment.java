/*
 * Builds its view in code as a FrameLayout holding a QQWebView, driven by a QQWebController that
 * loads the preset QQ music URL. The controller's URL hook sends list detail links to a new
 * activity. An invalid account is posted on EventBus as an expired login, and a successful login
 * event reloads the preset URL. EventBus registration and the controller's lifetime follow the
 * view: both start in onCreateView and end in onDestroyView.
 */
package com.ms.smartsoundbox.music.content;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.ms.smartsoundbox.music.QQAccountManager;
import com.ms.smartsoundbox.music.qq.QQMusicActivity;
import com.ms.smartsoundbox.music.qq.QQWebController;
import com.ms.smartsoundbox.music.qq.QQWebView;
import com.ms.smartsoundbox.music.qq.event.EventQQLogin;
import com.tencent.ai.tvs.env.EUserAttrType;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * The "QQ音乐" side-bar page of the music tab: the QQ music H5 home in a QQWebView. List detail
 * links open in QQMusicActivity; a login result reloads the page.
 */
public class ContentQQMusicFragment extends Fragment {
    /**
     * Kept in step with the music tab's app bar by MusicFragment (true = bar expanded).
     */
    public boolean isParentExpand = true;
    private QQWebView mWebView;
    private QQWebController mController;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(inflater.getContext());
        mWebView = new QQWebView(inflater.getContext());
        root.addView(mWebView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mController = new QQWebController(mWebView);
        mController.setUIEventListener(new QQWebController.UIEventListener() {
            @Override
            public boolean shouldOverrideUrlLoading(String url) {
                // Only URLs containing "listDetail" are taken over; returning false lets the web
                // view load every other URL itself.
                if (url != null && url.contains("listDetail")) {
                    Intent intent = new Intent(getActivity(), QQMusicActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("url", url);
                    // The URL travels inside a nested Bundle under the "bundle" extra, so the
                    // receiving activity reads it from that bundle and not from the intent
                    // directly.
                    intent.putExtra("bundle", bundle);
                    intent.putExtra("productid", "YOUR_APP_KEY:YOUR_ACCESS_TOKEN");
                    // The device id sent along is the speaker DSN that QQAccountManager holds.
                    intent.putExtra("devid", QQAccountManager.getInstance(getActivity()).getDSN());
                    startActivity(intent);
                    return true;
                }
                return false;
            }

            @Override
            public void onLoadProgress(int newProgress) {
            }

            @Override
            public void onScrollChanged(int l, int t, int oldl, int oldt) {
            }

            @Override
            public void onLoadStarted(String url) {
            }

            @Override
            public void onLoadFinished(String url) {
            }

            @Override
            public void onLoadError() {
            }

            @Override
            public void onReceiveTitle(String title) {
            }

            @Override
            public void requireUISettings(String data) {
            }
        });
        mController.setBusinessEventListener(new QQWebController.BusinessEventListener() {
            @Override
            public void onAccountInvalid() {
                // Reports the invalid account as an expired login so that login handlers can
                // react; this fragment's own onLogin acts only on SUCCESS and ignores it.
                EventBus.getDefault().post(new EventQQLogin(EventQQLogin.QQLogin.LOGIN_TYPE, EventQQLogin.QQLoginResult.EXPIRE));
            }

            @Override
            public void requireCloseWebView() {
            }

            @Override
            public void onReceiveProxyData(JSONObject value) {
            }
        });
        mController.toPresetURL(EUserAttrType.QQ_MUSIC);
        // Registration is paired with the unregister in onDestroyView, so a recreated view
        // registers again only after its previous view has been removed.
        EventBus.getDefault().register(this);
        return root;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLogin(EventQQLogin event) {
        // Reloads only after a successful login; any other result, including the EXPIRE this
        // fragment posts itself, leaves the page unchanged.
        if (mController != null && event.result == EventQQLogin.QQLoginResult.SUCCESS) {
            mController.toPresetURL(EUserAttrType.QQ_MUSIC);
        }
    }

    @Override
    public void onDestroyView() {
        // Unregistering before the controller is destroyed stops login events from reaching a
        // released controller.
        EventBus.getDefault().unregister(this);
        if (mController != null) {
            mController.onDestroy();
        }
        super.onDestroyView();
    }
}
