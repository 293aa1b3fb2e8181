/*
 * Splash screen that gates entry to the app. On every resume it checks two runtime permissions and
 * the network, then after a 3 s timer routes to welcome, setup or the home page, depending on
 * login state, token presence and a background sound box query. Control crosses threads through
 * one main-thread Handler: the Timer and sign-on callbacks post MSG_START_NEXT_ACTIVITY, and a 30
 * s MSG_TIME_OUT_WAIT triggers the error path. The flags mShouldShowNext, mNextActivityStarting,
 * mHasSoundBox and errorMsg coordinate these paths. While a token exists, showErrorAlert silently
 * re-runs the query up to three times before showing a retry/close dialog.
 */
package com.ms.smartsoundbox;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zalmevik.ms.fly2tv.account.SignonManager;
import com.hmct.cloud.sdk.bean.account.SignonReplyInfo;
import com.hmct.cloud.sdk.utils.DeviceConfig;
import com.ms.smartsoundbox.anim.EaseInOutInterprolator;
import com.ms.smartsoundbox.base.BaseActivity;
import com.ms.smartsoundbox.base.BaseLoadingView;
import com.ms.smartsoundbox.cloud.SmartHomeMgrJhl;
import com.ms.smartsoundbox.cloud.TestCloudActivity;
import com.ms.smartsoundbox.cloud.aiotmgr.AiotMgr;
import com.ms.smartsoundbox.constant.Permission;
import com.ms.smartsoundbox.homepage.HomaPageActivity;
import com.ms.smartsoundbox.music.QQAccountManager;
import com.ms.smartsoundbox.network.msg.BaseErrorMsg;
import com.ms.smartsoundbox.smarthome.TestSmartHomeActivity;
import com.ms.smartsoundbox.soudboxsetup.SetupSoundboxActivity;
import com.ms.smartsoundbox.threadpool.ThreadPoolFactory;
import com.ms.smartsoundbox.utils.Logger;
import com.ms.smartsoundbox.utils.SharePreferencesUtil;
import com.ms.smartsoundbox.welcome.WelcomeActivity;
import com.ms.smartsoundbox.widget.Dialog;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import pub.devrel.easypermissions.EasyPermissions;

public class LauncherActivity extends BaseActivity implements
        EasyPermissions.PermissionCallbacks, SignonManager.AccountCallBack {
    /**
     * Message codes for the main-thread Handler; arg1 of the start message records its source, 0
     * for the timer and 1 for a sign-on change.
     */
    private static final int MSG_START_NEXT_ACTIVITY = 888;
    private static final int MSG_TIME_OUT_WAIT = 889;
    private ImageView mXiaoju, mLaila;
    private BaseLoadingView mLoading;
    private AnimationSet mAnimSetXiaoJu;
    private AnimationSet mAnimSetLaila;
    private Timer mTimer;
    private Handler mHander;
    private final int REQUEST_LOCATION_PROVIDER = 2;
    private String TAG = LauncherActivity.class.getSimpleName();
    private Context mContext = this;
    /**
     * Set true on the timer thread once the 3 s delay has passed; until then changeSingon leaves
     * navigation to the timer.
     */
    private Boolean mShouldShowNext = false;
    private Dialog.Builder2 mErrorAlert;
    private BaseErrorMsg errorMsg = null;
    /**
     * Null until the first sound box query returns, so onError can tell an unknown result from a
     * confirmed absence of a box.
     */
    private Boolean mHasSoundBox = null;
    /**
     * Guards against double navigation when the timer and a sign-on change both post a start
     * message; reset only when a token is still missing.
     */
    private Boolean mNextActivityStarting = false;
    /**
     * Counts automatic retries in showErrorAlert; capped at 3 and reset when the dialog appears.
     */
    private int RETRY_JHL_TIME = 0;

    private void initHandler() {
        // The no-argument Handler binds to the looper of the creating thread, here the main thread
        // from onCreate, so messages posted from the Timer thread are handled on the UI thread.
        mHander = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_START_NEXT_ACTIVITY:
                        startNextActivity(msg.arg1);
                        break;
                    case MSG_TIME_OUT_WAIT:
                        // The timeout only triggers the error path while isFront is true.
                        if (isFront) showErrorAlert();
                        break;
                }
            }
        };
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created first because initInternal, the timer and onDestroy all use mHander.
        initHandler();
        // Window features must be requested before setContentView adds content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Registers for sign-on changes so changeSingon can resume navigation once a token
        // arrives; undone in onDestroy.
        SignonManager.getInstance().addCallBack(this);
        setContentView(R.layout.activity_launcher);
        mXiaoju = (ImageView) findViewById(R.id.xiaoju);
        mLaila = (ImageView) findViewById(R.id.laila);
        // Stays hidden until its own animation starts, so it only appears after the first image
        // has finished.
        mLaila.setVisibility(View.INVISIBLE);
        mLoading = (BaseLoadingView) findViewById(R.id.loading);
        mLoading.setText("数据加载中...");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SignonManager.getInstance().removeCallback(this);
        // Cancelling the timer and clearing all queued messages keeps a pending start or timeout
        // from acting on a destroyed activity.
        if (mTimer != null) mTimer.cancel();
        mHander.removeCallbacksAndMessages(null);
        if (mErrorAlert != null) {
            RETRY_JHL_TIME = 0;
            mErrorAlert = null;
        }
    }

    /**
     * Both permissions are required; when both are already held init proceeds directly, otherwise
     * the outcome arrives through onRequestPermissionsResult and EasyPermissions into
     * onPermissionsGranted or onPermissionsDenied.
     */
    private void requestPermission() {
        String[] perms = {Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (EasyPermissions.hasPermissions(this, perms)) {
            initInternal();
        } else {
            // Do not have permissions, request them now
            EasyPermissions.requestPermissions(this, getResources().getString(R.string.permission_readphone),
                    Permission.REQUEST_CODE_READ_PHONE_STATE, perms);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every resume. With permissions already held, initInternal runs again: it
        // re-arms the timeout and replaces the 3 s timer.
        requestPermission();
        startAnimation();
        SmartBoxApplication.getInstance().TokenRefreshTime = 0;
    }

    private void startAnimation() {
        // Slides up from 18 px below its resting place over 1050 ms while fading in over the first
        // 500 ms; the set shares one ease-in-out interpolator.
        TranslateAnimation xiaoju = new TranslateAnimation(0.0f, 0.0f, 18.0f, 0.0f);
        xiaoju.setDuration(1050);
        AlphaAnimation alphaxiaoju = new AlphaAnimation(0, 1);
        alphaxiaoju.setDuration(500);
        mAnimSetXiaoJu = new AnimationSet(true);
        mAnimSetXiaoJu.addAnimation(xiaoju);
        mAnimSetXiaoJu.addAnimation(alphaxiaoju);
        mAnimSetXiaoJu.setInterpolator(new EaseInOutInterprolator());
        // Fill after keeps the image at its final opaque position when the animation ends instead
        // of snapping back.
        mAnimSetXiaoJu.setFillEnabled(true);
        mAnimSetXiaoJu.setFillAfter(true);
        mXiaoju.startAnimation(mAnimSetXiaoJu);

        // Chains the second image, which only starts after the first finishes and then waits a
        // further 450 ms through its start offset.
        mAnimSetXiaoJu.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                TranslateAnimation laila = new TranslateAnimation(0.0f, 0.0f, 18.0f, 0.0f);
                laila.setDuration(1050);
                AlphaAnimation alphalaila = new AlphaAnimation(0, 1);
                alphalaila.setDuration(500);
                mAnimSetLaila = new AnimationSet(true);
                mAnimSetLaila.addAnimation(laila);
                mAnimSetLaila.addAnimation(alphalaila);
                mAnimSetLaila.setInterpolator(new EaseInOutInterprolator());
                mAnimSetLaila.setFillEnabled(true);
                mAnimSetLaila.setFillAfter(true);
                mAnimSetLaila.setStartOffset(450);
                mLaila.startAnimation(mAnimSetLaila);

                mAnimSetLaila.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        mLaila.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The loading text shows only once both images have finished animating.
                        mLoading.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    private void stopAnimation() {
        // Clearing on pause stops both chains; onResume rebuilds them from the start.
        mXiaoju.clearAnimation();
        mLaila.clearAnimation();
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopAnimation();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards to EasyPermissions, which dispatches to the granted or denied callback below.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        Logger.d(TAG, "onPermissionsDenied" + requestCode + perms.toString());
        // One toast per denied permission and nothing else, so init waits until a later resume
        // finds both permissions held.
        for (String per : perms) {
            if (per.equals(Manifest.permission.READ_PHONE_STATE)) {
                Toast.makeText(this, R.string.permission_readphone_denied, Toast.LENGTH_LONG).show();
            } else if (per.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                Toast.makeText(this, R.string.permission_canWrite_denied, Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        Logger.d(TAG, "onPermissionsGranted" + requestCode + perms.toString());
        boolean hasTerminal = false;
        boolean hasStorage = false;
        for (String per : perms) {
            if (per.equals(Manifest.permission.READ_PHONE_STATE)) {
                hasTerminal = true;
            } else if (per.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                hasStorage = true;
            }
        }
        // Init runs only when both permissions appear in the granted list; otherwise nothing
        // starts here.
        if (hasTerminal && hasStorage) {
            initInternal();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_LOCATION_PROVIDER:
                // Coming back from a request-code-2 screen restarts the whole init, including the
                // network check.
                initInternal();
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void initInternal() {
        // With no connected active network, the dialog's single button opens Wi-Fi settings and
        // closes this screen; the early return means no timeout or timer is armed.
        if (!isNetAvaliable()) {
            new Dialog.Builder2(this)
                    .setBlackText("当前网络不可用，请检测您的网络")
                    .setButtonRight("确定", new Dialog.ClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                            startActivity(intent);
                            LauncherActivity.this.finish();
                        }
                    })
                    .hideBtnLeft()
                    .setCanceledOnTouchOutside(false)
                    .setSize(840, 0)
                    .show();
            return;
        }
        //init device id
        SharePreferencesUtil.putString("device_id", DeviceConfig.getPhoneDeviceId(LauncherActivity.this));
        // Removing any pending timeout first keeps at most one armed, so a repeated init restarts
        // the 30 s window instead of stacking error alerts.
        if (mHander.hasMessages(MSG_TIME_OUT_WAIT))
            mHander.removeMessages(MSG_TIME_OUT_WAIT);
        mHander.sendEmptyMessageDelayed(MSG_TIME_OUT_WAIT, 30 * 1000);

        // Replacing the timer means only the latest init's 3 s countdown fires.
        if (mTimer != null) mTimer.cancel();
        mTimer = new Timer();
        // The task runs on the Timer's own thread, hence the hand-off to mHander; navigation
        // begins about 3.2 s after init (3000 ms timer plus 200 ms message delay).
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                mShouldShowNext = true;
                Message message = new Message();
                message.what = MSG_START_NEXT_ACTIVITY;
                message.arg1 = 0;
                // Dropping an already queued start keeps a single pending start message.
                if (mHander.hasMessages(MSG_START_NEXT_ACTIVITY))
                    mHander.removeMessages(MSG_START_NEXT_ACTIVITY);
                mHander.sendMessageDelayed(message, 200);
            }
        }, 3000);
    }

    private void startNextActivity(int from) {

        Logger.i(LauncherActivity.class.getSimpleName(), (from == 0 ? " delay task" : " change signon")+" startNextActivity, already start ? "+ mNextActivityStarting);
        // The first caller wins; later start messages return here.
        if(mNextActivityStarting){
            return;
        }else{
            mNextActivityStarting = true;
        }
        // When ONLY_TEST_WIFI_SETUP is set, login and the sound box query are skipped and setup
        // opens directly.
        if(SmartBoxApplication.ONLY_TEST_WIFI_SETUP) {
            startActivity(new Intent(mContext,SetupSoundboxActivity.class));
            finish();
            return;
        }
        if (!SignonManager.getInstance().isLogin()) {
            startActivity(new Intent(mContext, WelcomeActivity.class));
            Logger.i(TAG, " start welcome with no log info");
            finish();
        } else {// may be null, so we need to wait
            SignonReplyInfo singonInfo = SignonManager.getInstance().getSingonInfo();
            // Logged in but no token yet: request a refresh and clear the guard so the arg1 = 1
            // start message from changeSingon can run this again.
            if (singonInfo == null || singonInfo.getToken() == null) {
                SmartBoxApplication.getInstance().refreshToken();
                Logger.e(TAG, " sign on info null, wait ......");
                mNextActivityStarting = false;
                return;
            }
            Logger.e(TAG, " sign on info： token present");
            // This screen is not finished in the DEBUG_HCLOUD branch.
            if(SmartBoxApplication.DEBUG_HCLOUD){
                startActivity(new Intent(this, TestCloudActivity.class));
            }else {
                getSoundBoxInfo();
            }
        }
    }

    private void getSoundBoxInfo(){
        // The query runs on the io scheduler and its result is handled on the main thread, which
        // matters because showErrorAlert calls this from a pool thread.
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                Boolean hasSoundBox = AiotMgr.getInstance(mContext).getSoundBoxInfo();
                // The music login sync is started on the shared pool and not awaited; the result
                // is emitted right away.
                if(hasSoundBox){ // has box
                    ThreadPoolFactory.getPool().execute(new Runnable() {
                        @Override
                        public void run() {
                            QQAccountManager.getInstance(mContext).syndQQMusicLoginInfo();
                        }
                    });
                }
                emitter.onNext(hasSoundBox);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean hasSoundBox) throws Exception {
                        mHasSoundBox = hasSoundBox;
                        // Check order: a recorded error with no box goes to the error path, a box
                        // goes to the home page, and no box with no error goes to setup or home.
                        if(errorMsg!=null && !hasSoundBox){
                            showErrorAlert();
                        }
                        else if(hasSoundBox){
                            if(SmartBoxApplication.DEBUG_HCLOUD){
                                startActivity(new Intent(mContext, TestSmartHomeActivity.class));
                            }else {
                                startActivity(new Intent(mContext, HomaPageActivity.class));
                            }
                            finish();
                        }else{
                            // An error dialog that is already showing takes precedence over
                            // routing to setup.
                            if(mErrorAlert!=null){return;}
                            SmartBoxApplication.getInstance().setGlobalSoundBoxIDs(null);
                            // The stored user_skip_setup flag, false by default, sends users who
                            // skipped setup to the home page instead.
                            Boolean userSkip = SharePreferencesUtil.getBoolean("user_skip_setup",false);
                            if(userSkip) {
                                startActivity(new Intent(mContext, HomaPageActivity.class));
                            }
                            else{
                                startActivity(new Intent(mContext, SetupSoundboxActivity.class));
                            }
                            finish();
                        }
                    }
                });
    }

    @Override
    public void changeSingon() {
        Logger.d(TAG, "changeSingon >>>");
        if(SignonManager.getInstance().getCustomInfo() != null && SignonManager.getInstance().isLogin()) {
            SignonReplyInfo singonInfo = SignonManager.getInstance().getSingonInfo();
            if (singonInfo == null || singonInfo.getToken() == null) {return;}
            SmartHomeMgrJhl.getInstance(getApplicationContext()).refreshfToken();
            // If the timer has already fired, queue a start marked arg1 = 1; before that point the
            // timer posts its own start.
            if (mShouldShowNext) {
                Message message = new Message();
                message.what = MSG_START_NEXT_ACTIVITY;
                message.arg1 = 1;
                if (mHander.hasMessages(MSG_START_NEXT_ACTIVITY))
                    mHander.removeMessages(MSG_START_NEXT_ACTIVITY);
                mHander.sendMessageDelayed(message, 200);
            }
        }
    }

    @Override
    public void changeCustomInfo() {
        Logger.d(TAG, "changeCustomInfo >>>");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onError(BaseErrorMsg msg) {
        Logger.d(TAG, " error msg:" + msg.getClass().getSimpleName() + " code: " + msg.errorCode);
        errorMsg = msg;
        if(mHasSoundBox != null && !mHasSoundBox){
            showErrorAlert();
        }
    }

    private void showErrorAlert(){
        Logger.i(TAG, " show error : " + RETRY_JHL_TIME);
        // Silent retries while a token exists: delay takes the count before the increment, so the
        // three retries wait 0, 1 and 2 s on a pool thread, and the fourth call falls through to
        // the dialog.
        if(RETRY_JHL_TIME < 3){
            SignonReplyInfo singonInfo = SignonManager.getInstance().getSingonInfo();
            if (singonInfo!=null && singonInfo.getToken()!=null) {
                final int delay = RETRY_JHL_TIME;
                RETRY_JHL_TIME++;
                ThreadPoolFactory.getPool().execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(delay*1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        getSoundBoxInfo();
                    }
                });
                return;
            }
        }
        // Clearing errorMsg means a later no-box result routes normally instead of re-entering
        // this path.
        errorMsg = null;
        // Only one dialog at a time; resetting the counter gives the retry button three fresh
        // silent retries.
        if(mErrorAlert!=null){return;}
        RETRY_JHL_TIME = 0;
        mErrorAlert = new Dialog.Builder2(this);
        mErrorAlert.setBlackText("服务器连接失败，请稍后重试")
                .setButtonRight("重试", new Dialog.ClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clearing mErrorAlert lets a later failure show a new dialog and lets a
                        // no-box result route to setup again.
                        retry();
                        mErrorAlert = null;
                        errorMsg = null;
                    }
                })
                .setButtonLeft("关闭", new Dialog.ClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                        mErrorAlert = null;
                        errorMsg = null;
                    }
                })
                .setCanceledOnTouchOutside(false)
                .setSize(840, 0)
                .show();
        mLoading.setVisibility(View.INVISIBLE);
    }

    private void retry(){
        Logger.i(TAG, " retry: >>>> ");
        // Click handlers already run on the UI thread, where runOnUiThread executes the runnable
        // immediately.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mLoading.setVisibility(View.VISIBLE);
            }
        });
        SignonReplyInfo singonInfo = SignonManager.getInstance().getSingonInfo();
        // Without a token only a refresh is requested; with one, the sound box query is re-run
        // directly.
        if (singonInfo==null || singonInfo.getToken()==null) {
            Logger.d(TAG, " retry get token >>>");
            SmartBoxApplication.getInstance().refreshToken();
        }else{
            Logger.d(TAG, " retry get soundbox info >>>");
            getSoundBoxInfo();
        }
    }

    private boolean isNetAvaliable() {
        ConnectivityManager connection = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connection.getActiveNetworkInfo();
        // Only an active network that also reports itself connected counts as available.
        return networkInfo != null && networkInfo.isConnected();
    }
}
