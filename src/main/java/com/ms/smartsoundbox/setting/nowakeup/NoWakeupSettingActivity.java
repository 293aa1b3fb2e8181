/*
 * Lets the user turn the soundbox's TV-companion continuous conversation on or off and keeps the
 * switch in line with what the device reports. loadStatus and EventBus pushes both feed status
 * into parseDevStatus, which stores it in mStatus. A tap sends the opposite of mBOpen, flips the
 * switch at once and shows the loading view, which then acts as the waiting-for-confirmation flag.
 * A matching report hides it; otherwise a 5-second reconcile or a 20-second timeout on the
 * main-thread handler rolls the switch back to mStatus.
 */
package com.ms.smartsoundbox.setting.nowakeup;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaeger.library.StatusBarUtil;
import com.ms.smartsoundbox.R;
import com.ms.smartsoundbox.base.BaseActivity;
import com.ms.smartsoundbox.base.BaseLoadingView;
import com.ms.smartsoundbox.cloud.SmartHomeMgrJhl;
import com.ms.smartsoundbox.cloud.data.CtrCmd;
import com.ms.smartsoundbox.cloud.data.PushMessage;
import com.ms.smartsoundbox.cloud.data.content.BaseContentMessage;
import com.ms.smartsoundbox.cloud.data.content.DevStatusMsg;
import com.ms.smartsoundbox.utils.Logger;
import com.ms.smartsoundbox.widget.ToastUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 电视陪伴-电视连续对话
 */

public class NoWakeupSettingActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "NoWakeupSettingActivity";
    private static final int MSG_UPDATE_SWITCH = 1;

    /**
     * Status codes shared by commands and device reports: 1 means on, 2 means off.
     */
    private int stateOpen = 1;
    private int stateClose = 2;

    private ImageView iv_switch;
    /**
     * mBOpen is the state the switch shows or has just requested; mStatus is the last on/off value
     * the device reported. Both start false, so the switch reads off until a report arrives.
     */
    private boolean mBOpen = false;
    private boolean mStatus = false;

    private Handler mHandler;
    private BaseLoadingView mLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_no_wakeup_setting);
        this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.white), 0);
        iv_switch = (ImageView)findViewById(R.id.companion_nowake_switch);
        iv_switch.setOnClickListener(this);

        TextView tv_title = (TextView)findViewById(R.id.tv_title);
        tv_title.setText("电视伴侣连续对话");

        findViewById(R.id.btn_back).setOnClickListener(this);

        mLoading = (BaseLoadingView) findViewById(R.id.loading);

        initHandler();
        loadStatus();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the delayed reconcile and timeout messages so they cannot touch views after the
        // activity is gone.
        if (mHandler != null)
            mHandler.removeCallbacksAndMessages(null);
    }

    private void loadStatus(){
        // When offline nothing is fetched and the switch keeps its default off state until a
        // pushed status arrives.
        if (!SmartHomeMgrJhl.getInstance(this).isOnline)
            return;

        Observable.create(new ObservableOnSubscribe<DevStatusMsg>() {
            @Override
            public void subscribe(ObservableEmitter<DevStatusMsg> e) throws Exception {
                // Runs on the io scheduler: asks the soundbox for its status, then emits what the
                // manager holds as the last status for parseDevStatus on the main thread.
                SmartHomeMgrJhl.getInstance(NoWakeupSettingActivity.this).getSoundboxStatus();
                DevStatusMsg msg = SmartHomeMgrJhl.getInstance(NoWakeupSettingActivity.this).getStatusLast();
                e.onNext(msg);
                e.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<DevStatusMsg>() {
                    @Override
                    public void accept(DevStatusMsg devStatusMsg) throws Exception {
                        parseDevStatus(devStatusMsg);
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_back:
                finish();
                break;
            case R.id.companion_nowake_switch:
                if (!SmartHomeMgrJhl.getInstance(NoWakeupSettingActivity.this).isOnline){
                    ToastUtil.showToast(NoWakeupSettingActivity.this, R.string.offline);
                }else if (SmartHomeMgrJhl.getInstance(NoWakeupSettingActivity.this).isNetAvaliable()) {
                    mLoading.setVisibility(View.VISIBLE);
                    Observable.create(new ObservableOnSubscribe<Boolean>() {
                        @Override
                        public void subscribe(ObservableEmitter<Boolean> e) throws Exception {

                            // Built on the io thread from the current mBOpen, so it asks for the
                            // opposite state: with the switch on it sends 2, with it off it sends
                            // 1.
                            CtrCmd cmd = new CtrCmd(CtrCmd.CTR_CMD_ID.NOTIF_CHANGE,
                                    CtrCmd.CONTENT_DETAIL.NOTIFY_TVCOMPANION_NO_WAKEUP_CHANGE,
                                    mBOpen ? stateClose : stateOpen);
                            Boolean result = SmartHomeMgrJhl.getInstance(NoWakeupSettingActivity.this).sendLogicCTLCmdToSoundBox(cmd);
                            Logger.i(TAG, " 开启连续对话命令：" + result);
                            e.onNext(result);
                            e.onComplete();
                        }
                    }).subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Consumer<Boolean>() {
                                @Override
                                public void accept(Boolean result) throws Exception {
                                    // True only means the command went out; the switch flips at
                                    // once and loading stays up until a matching report, the
                                    // 5-second reconcile or this 20-second timeout clears it. A
                                    // pending timeout is not restarted.
                                    if (result) {
                                        mBOpen = !mBOpen;
                                        setStatus(mBOpen);
                                        if (mHandler != null && !mHandler.hasMessages(MSG_CHECK_RETRY_SUCCESS))
                                            mHandler.sendEmptyMessageDelayed(MSG_CHECK_RETRY_SUCCESS, 20 * 1000);
                                    } else {
                                        ToastUtil.showToast(NoWakeupSettingActivity.this, "开启连续对话出错了，请稍后再试吧〜");
                                        mLoading.setVisibility(View.INVISIBLE);
                                    }
                                }
                            });
                } else {
                    ToastUtil.showToast(NoWakeupSettingActivity.this, "您的网络未连接，无法开启连续对话");
                }
        }
    }

    private void setStatus(boolean sw){
        // Any switch change cancels a pending reconcile, so a matching report inside the 5 seconds
        // wins over the rollback.
        if (mHandler.hasMessages(MSG_UPDATE_SWITCH))
            mHandler.removeMessages(MSG_UPDATE_SWITCH);

        if (sw) {
            iv_switch.setImageResource(R.drawable.switch_on);
            mBOpen = true;
        }else{
            iv_switch.setImageResource(R.drawable.switch_off);
            mBOpen = false;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPlayStatus(PushMessage message) {
        BaseContentMessage contentMessage = message.getContentMessage();
        if (contentMessage instanceof DevStatusMsg) {
            DevStatusMsg statusMsg = (DevStatusMsg)contentMessage;
            parseDevStatus(statusMsg);
        }
    }

    private void parseDevStatus(DevStatusMsg statusMsg){
        int status = statusMsg.getStatusValue(CtrCmd.CONTENT_DETAIL.NOTIFY_TVCOMPANION_NO_WAKEUP_CHANGE);
        // Values other than 1 or 2 leave mStatus as it was.
        if (status == stateClose){
            mStatus = false;
        }else if (status == stateOpen) {
            mStatus = true;
        }

        // With no command pending, the report is applied directly and any timeout is dropped.
        if (mLoading.getVisibility() != View.VISIBLE) {
            setStatus(mStatus);

            if (mHandler.hasMessages(MSG_CHECK_RETRY_SUCCESS))
                mHandler.removeMessages(MSG_CHECK_RETRY_SUCCESS);
        }else if(mStatus != mBOpen) {
            if (mHandler != null && !mHandler.hasMessages(MSG_UPDATE_SWITCH)) {
                Logger.d(TAG, " setStatus delay >>>>> ");
                mHandler.sendEmptyMessageDelayed(MSG_UPDATE_SWITCH, 5*1000);
            }
        } else {
            if (mHandler.hasMessages(MSG_CHECK_RETRY_SUCCESS))
                mHandler.removeMessages(MSG_CHECK_RETRY_SUCCESS);

            setStatus(mStatus);
            mLoading.setVisibility(View.INVISIBLE);
        }
    }

    private static final int MSG_DELAY_UPDATE_SWITCH = 1018;
    private static final int MSG_CHECK_RETRY_SUCCESS = 1019;
    /**
     * Created in onCreate without a looper argument, so the handler is bound to the main thread
     * and its messages run there.
     */
    private void initHandler(){
        mHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what){
                    case MSG_UPDATE_SWITCH:
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // 5 seconds after a disagreeing report: cancels the timeout, warns
                                // if the device still disagrees, and shows the reported state.
                                Logger.d(TAG, " setStatus : " + mStatus);
                                mHandler.removeMessages(MSG_CHECK_RETRY_SUCCESS);
                                if (mStatus != mBOpen)
                                    ToastUtil.showToast(NoWakeupSettingActivity.this, "网络似乎有点问题，请稍后再试吧");
                                setStatus(mStatus);
                                mLoading.setVisibility(View.INVISIBLE);
                            }
                        });
                        break;
                    case MSG_CHECK_RETRY_SUCCESS:
                        // 20 seconds after a sent command with no settling report: the switch
                        // reverts to the last reported state; the toast shows only while isFront
                        // is set.
                        setStatus(mStatus);
                        if (isFront)
                            ToastUtil.showToast(NoWakeupSettingActivity.this, "开启连续对话出错了，请稍后再试吧〜");
                        mLoading.setVisibility(View.INVISIBLE);
                        break;
                }
            }
        };
    }
}
