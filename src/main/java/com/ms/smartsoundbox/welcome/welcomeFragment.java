/*
 * Drives startup after sign-in, fed by SignonManager account callbacks and EventBus BaseErrorMsg
 * events. When changeSingon reports a login, the loading view is shown and startNextActivity
 * checks for a token. getSoundBoxInfo then asks AiotMgr on an io thread whether a sound box
 * exists, and the main-thread result opens SetupSoundboxActivity (none) or HomaPageActivity
 * (found), then finishes the host. An error event together with a "none" answer raises a retry
 * dialog instead; retry clears the error and queries again. The sign-in button exits any current
 * account before starting login, and the terms link opens the declaration fragment.
 */
package com.ms.smartsoundbox.welcome;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.zalmevik.hiphone.webappbase.BaseAppManage;
import com.zalmevik.ms.fly2tv.account.SignonManager;
import com.hmct.cloud.sdk.bean.account.SignonReplyInfo;
import com.jaeger.library.StatusBarUtil;
import com.ms.smartsoundbox.R;
import com.ms.smartsoundbox.SmartBoxApplication;
import com.ms.smartsoundbox.base.BaseLoadingView;
import com.ms.smartsoundbox.cloud.SmartHomeMgrJhl;
import com.ms.smartsoundbox.cloud.aiotmgr.AiotMgr;
import com.ms.smartsoundbox.cloud.pushmessage.RemoteService;
import com.ms.smartsoundbox.homepage.HomaPageActivity;
import com.ms.smartsoundbox.music.QQAccountManager;
import com.ms.smartsoundbox.network.msg.BaseErrorMsg;
import com.ms.smartsoundbox.smarthome.TestSmartHomeActivity;
import com.ms.smartsoundbox.soudboxsetup.SetupSoundboxActivity;
import com.ms.smartsoundbox.utils.LogReportManager;
import com.ms.smartsoundbox.utils.Logger;
import com.ms.smartsoundbox.utils.MultiClickUtils;
import com.ms.smartsoundbox.widget.Dialog;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class welcomeFragment extends Fragment implements View.OnClickListener, SignonManager.AccountCallBack {
    private BaseLoadingView mLoadingview;
    private ImageView mGifContainer;

    /**
     * Last error received from EventBus; cleared on every click and on retry.
     */
    private BaseErrorMsg errorMsg = null;
    /**
     * Non-null while an alert is up, which blocks a second one; reset on retry and on click.
     */
    private Dialog.Builder2 mErrorAlert;

    /**
     * Null until the first query answers, so onError raises the alert only when the answer was
     * false.
     */
    private Boolean mHasSoundBox = null;

    /**
     * Set once the token check passes so a repeated sign-on callback cannot launch a second query.
     */
    private Boolean mNextActivityStarting = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both registrations are undone in onDestroy.
        SignonManager.getInstance().addCallBack(this);
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_welcome, container, false);
        view.findViewById(R.id.tv_terms).setOnClickListener(this);
        view.findViewById(R.id.btn_signin).setOnClickListener(this);
        mLoadingview = (BaseLoadingView) view.findViewById(R.id.loading);
        mLoadingview.setText("数据加载中...");
        mGifContainer = (ImageView) view.findViewById(R.id.welcome_gif_container);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reset so that returning to this screen allows another start.
        mNextActivityStarting = false;
        //文字黑色
        getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        //白色 透明度：0
        StatusBarUtil.setColor(getActivity(), getResources().getColor(R.color.white), 0);

        // When logged in, the loading view keeps its current visibility.
        if (!SignonManager.getInstance().isLogin()) {
            mLoadingview.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        SignonManager.getInstance().removeCallback(this);
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Clearing these lets a later failure raise a fresh alert.
        errorMsg = null;
        mErrorAlert = null;
        switch (id) {
            case R.id.tv_terms:

                if (isAdded()) {
                    ((WelcomeActivity) getActivity()).switchFragment(1);
                }
                break;
            case R.id.btn_signin:
                // The click is acted on only when isFastClick returns true.
                if (MultiClickUtils.isFastClick()) {
                    if (SignonManager.getInstance().isLogin()) {
                        Logger.d("welcome","已有登录账号，退出！");
                        // Only when this check is false does exit get the local cleanup and login
                        // status 2.
                        if (!SignonManager.getInstance().isHisenseAccount()) {
                            SignonManager.getInstance().exit();
                            BaseAppManage.appManage.setLoginStatus(2);
                            didEixtSuccess();
                        } else {
                            SignonManager.getInstance().exit();
                        }

                    }
                    // Login starts whether or not an account was exited first.
                    Logger.d("welcome","显示登录界面！");
                    // 显示登录界面
                    SignonManager.getInstance().startLogin(getActivity());
                }

                break;
        }
    }

    /**
     * Clears device cache and smart-home state, drops saved music account info, stops
     * RemoteService, then reports the logout.
     */
    private void didEixtSuccess() {
        AiotMgr.getInstance(getActivity()).clearCache();

        SmartHomeMgrJhl.getInstance(getActivity()).release();

        QQAccountManager.getInstance(getActivity()).clearPreInfo();

        Intent intent = new Intent(getActivity().getApplicationContext(), RemoteService.class);
        getActivity().getApplicationContext().stopService(intent);

        // 上报用户状态
        LogReportManager.getInstance().postLogOut();
    }

    private void startNextActivity() {
        // The debug flag skips both the token check and the sound-box query.
        if (SmartBoxApplication.DEBUG_HCLOUD) {
            if (isAdded()) {
                startActivity(new Intent(getActivity(), TestSmartHomeActivity.class));
                getActivity().finish();
            }
            return;
        }
        Logger.d("welcome", " startNextActivity : " + mNextActivityStarting);

        SignonReplyInfo singonInfo = SignonManager.getInstance().getSingonInfo();

        // Without a token the start flag stays false, so a later sign-on callback can try again.
        if ((singonInfo == null) || (singonInfo.getToken() == null)) {
            showErrorAlert();

            Logger.e("welcome", " sign on info null, return ......");
            return;
        }

        if (mNextActivityStarting) {
            return;
        }

        mNextActivityStarting = true;
        getSoundBoxInfo();
    }

    /**
     * Delivered on the main thread, so the alert can be shown directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onError(BaseErrorMsg errorMsg) {
        this.errorMsg = errorMsg;

        // While the query is still pending, its result handler shows the alert instead; a true
        // answer ignores the error.
        if ((mHasSoundBox != null) && (mHasSoundBox == false)) {
            showErrorAlert();
        }
    }

    private void getSoundBoxInfo() {

        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> observableEmitter) {
                // If the fragment has been detached, false is emitted, which clears the global IDs
                // while every later start is skipped.
                Boolean hasSoundbox = false;
                if (isAdded()) {
                    hasSoundbox = AiotMgr.getInstance(getActivity().getApplicationContext()).getSoundBoxInfo();
                }

                observableEmitter.onNext(hasSoundbox);

                observableEmitter.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean booleanValue) throws Exception {
                mHasSoundBox = booleanValue;

                // An earlier error plus no box leaves the user here with the retry dialog.
                if ((errorMsg != null) && (booleanValue == false)) {
                    showErrorAlert();

                    return;
                }

                if (booleanValue == false) {
                    // The global sound box IDs are cleared before setup begins.
                    SmartBoxApplication.getInstance().setGlobalSoundBoxIDs(null);
                    if (isAdded()) {
                        startActivity(new Intent(getActivity(), SetupSoundboxActivity.class));
                    }
                } else {
                    // The debug path finishes the host itself and returns, skipping the shared
                    // finish below.
                    if (SmartBoxApplication.DEBUG_HCLOUD) {
                        if (isAdded()) {
                            startActivity(new Intent(getActivity(), TestSmartHomeActivity.class));
                            getActivity().finish();
                        }
                        return;
                    }
                    if (isAdded()) {
                        startActivity(new Intent(getActivity(), HomaPageActivity.class));
                    }
                }

                // The host is finished after either start, so back does not return to welcome.
                if (isAdded()) {
                    getActivity().finish();
                }
            }
        });
    }

    private void showErrorAlert() {
        // An alert on a finishing or detached host would have no window to attach to.
        if ((getActivity() == null) || getActivity().isFinishing() || (!isAdded())) {
            return;
        }

        if (mErrorAlert != null) {
            return;
        }

        mErrorAlert = new Dialog.Builder2(getActivity());
        mErrorAlert.setBlackText("服务器连接失败，请稍后重试")
                .setButtonRight("重试", new Dialog.ClickListener() {
                    @Override
                    public void onClick(View view) {
                        // retry restarts the query asynchronously, and clearing the reference lets
                        // its outcome raise a new alert; the close button leaves it set.
                        retry();

                        mErrorAlert = null;
                    }
                })
                .setButtonLeft("关闭", new Dialog.ClickListener() {
                    @Override
                    public void onClick(View view) {
                        getActivity().finish();
                    }
                })
                .setCanceledOnTouchOutside(false)
                .setSize(840, 0)
                .show();
    }

    private void retry() {
        // Cleared first so a stale error cannot pair with the fresh answer.
        errorMsg = null;
        getSoundBoxInfo();
    }

    @Override
    public void changeSingon() {
        Logger.d("welcome","changeSingon, isLogin: "+SignonManager.getInstance().isLogin());
        if (SignonManager.getInstance().isLogin() && isAdded()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mLoadingview.setVisibility(View.VISIBLE);
                    startNextActivity();
                }
            });
            // 上报用户状态
            LogReportManager.getInstance().postLogin();
        }
    }

    @Override
    public void changeCustomInfo() {
    }
}
