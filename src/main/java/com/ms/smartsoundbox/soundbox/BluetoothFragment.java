/*
 * Shows the speaker's Bluetooth switch and lets the user toggle it through the cloud. loadStatus
 * reads the status map on an IO thread and shows the bluetooth entry on the main thread. A tap
 * sends SET_BLUETOOTH with the inverse of the shown state. On success the switch flips at once,
 * the loading view stays up, and a 30 s timeout is armed. EventBus pushes then confirm or
 * contradict the change; a contradicting push during the wait is re-checked after 5 s. setStatus
 * is the single writer of mBOpen and the switch image, and it cancels both pending handler
 * messages.
 */
package com.ms.smartsoundbox.soundbox;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.ms.smartsoundbox.R;
import com.ms.smartsoundbox.base.BaseFragment;
import com.ms.smartsoundbox.base.BaseLoadingView;
import com.ms.smartsoundbox.cloud.SmartHomeMgrJhl;
import com.ms.smartsoundbox.cloud.data.CtrCmd;
import com.ms.smartsoundbox.cloud.data.PushMessage;
import com.ms.smartsoundbox.cloud.data.SoundboxStatus;
import com.ms.smartsoundbox.cloud.data.content.BaseContentMessage;
import com.ms.smartsoundbox.cloud.data.content.DevStatusMsg;
import com.ms.smartsoundbox.cloud.data.content.WifiStateMsg;
import com.ms.smartsoundbox.utils.CmdUtil;
import com.ms.smartsoundbox.utils.Logger;
import com.ms.smartsoundbox.widget.ToastUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 音箱蓝牙状态
 */

public class BluetoothFragment extends BaseFragment {
    /**
     * Deferred re-check of a pushed status that disagrees with the switch while a command is
     * pending; posted with a 5 s delay.
     */
    private static final int MSG_UPDATE_BLE = 0x01;
    /**
     * Fallback after a successful SET_BLUETOOTH send: if nothing clears it within 30 s, the status
     * is reloaded from the cloud.
     */
    private static final int MSG_SET_BLE_TIMEOUT = 0x02;

    /**
     * Created in onCreate, before initView's loadStatus can reach setStatus. It is bound to the
     * main looper because onCreate runs on the main thread.
     */
    private Handler mHandler;
    private boolean mBOpen = false; //当前界面的开关状态，根据点击时更改
    private boolean mStatus = false;//最新接的蓝牙的状态
    private ImageView iv_switch;
    private SoundBoxActivity mActivity;
    private BaseLoadingView mLoading;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initHandler();
    }

    @Override
    protected int getLayoutID() {
        return R.layout.fragment_soundbox_bluetooth;
    }

    @Override
    protected void initView(View view, Bundle bundle) {
        // Paired with the unregister in onDestroy; onPlayStatus is delivered on the main thread.
        EventBus.getDefault().register(this);
        mActivity = (SoundBoxActivity) getActivity();
        TextView tv_title = view.findViewById(R.id.tv_title);
        tv_title.setText("蓝牙设置");
        view.findViewById(R.id.btn_back).setOnClickListener(this);
        mLoading = view.findViewById(R.id.loading);
        iv_switch = view.findViewById(R.id.iv_switch);
        iv_switch.setOnClickListener(this);
        loadStatus();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears any pending-command wait when the screen returns, so later pushes update the
        // switch at once instead of being deferred.
        if (mLoading.getVisibility() == View.VISIBLE) {
            mLoading.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * With no network it forces the switch off. With the speaker offline it leaves the switch and
     * loading view as they are and sends no query.
     */
    private void loadStatus() {
        if (!SmartHomeMgrJhl.getInstance(mActivity).isNetAvaliable()) {
            ToastUtil.showToast(mActivity, "网络未连接，无法获取蓝牙状态");
            setStatus(false);
            return;
        }
        if (!SmartHomeMgrJhl.getInstance(mActivity).isOnline) {
            ToastUtil.showToast(mActivity, "音箱当前不在线");
            return;
        }
        Logger.d("BluetoothFragment", " load Status >>> ");
        Observable.create(new ObservableOnSubscribe<HashMap<SoundboxStatus.SOUNDBOX_STATUS_ID, Integer>>() {
            @Override
            public void subscribe(final ObservableEmitter<HashMap<SoundboxStatus.SOUNDBOX_STATUS_ID, Integer>> e) throws Exception {
                HashMap<SoundboxStatus.SOUNDBOX_STATUS_ID, Integer> map = SmartHomeMgrJhl.getInstance(mActivity).getSoundboxStatus();
                e.onNext(map);
                e.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<HashMap<SoundboxStatus.SOUNDBOX_STATUS_ID, Integer>>() {
                    @Override
                    public void accept(HashMap<SoundboxStatus.SOUNDBOX_STATUS_ID, Integer> hashMap) throws Exception {
                        boolean enable = false;
                        if (hashMap != null && !hashMap.isEmpty()) {
                            Integer status = hashMap.get(SoundboxStatus.SOUNDBOX_STATUS_ID.bluetooth_mode);
                            // Only the exact value 1 counts as on: 0, 2 or a missing entry all
                            // show off.
                            enable = status != null && status == 1;
                            setStatus(enable);
                        } else {
                            setStatus(false);
                        }
                        // Ends any wait started by a tap or by a handler message.
                        mLoading.setVisibility(View.INVISIBLE);
                    }
                });
    }

    /**
     * 主动切换蓝牙状态
     */
    @Override
    protected void onViewClick(int id) {
        switch (id) {
            case R.id.btn_back:
                getFragmentManager().popBackStack();
                mActivity.finish();
                break;
            case R.id.iv_switch:
                // The requested value is the inverse of the switch as shown: with mBOpen false the
                // command carries 1.
                if (SmartHomeMgrJhl.getInstance(mActivity).isNetAvaliable()) {
                    mLoading.setVisibility(View.VISIBLE);
                    CmdUtil.init(mActivity)
                            .postCmd(CtrCmd.CTR_CMD_ID.SET_BLUETOOTH, !mBOpen ? 1 : 0, new CmdUtil.CallBack() {
                                @Override
                                public void run(boolean status) {
                                    if (status) {
                                        // A successful send flips the switch optimistically and
                                        // leaves the loading view up. The wait ends with a
                                        // matching push, the 5 s re-check or the 30 s timeout.
                                        mBOpen = !mBOpen;
                                        setStatus(mBOpen);
                                        if (mHandler.hasMessages(MSG_SET_BLE_TIMEOUT)) {
                                            mHandler.removeMessages(MSG_SET_BLE_TIMEOUT);
                                        }
                                        Logger.d("BluetoothFragment", " send cmd out, wait for at least 30s >>>>> ");
                                        // Arming must come after setStatus, because setStatus
                                        // cancels any pending timeout.
                                        mHandler.sendEmptyMessageDelayed(MSG_SET_BLE_TIMEOUT, 30 * 1000);
                                    } else {
                                        // A failed send leaves the switch unchanged and ends the
                                        // wait.
                                        ToastUtil.showToast(mActivity, "设置蓝牙状态出错了！");
                                        mLoading.setVisibility(View.INVISIBLE);
                                    }
                                }
                            });
                } else {
                    ToastUtil.showToast(mActivity, "您的网络未连接，无法操作音箱蓝牙");
                }
                break;
        }
    }

    /**
     * 显示最新的蓝牙状态
     */
    private void setStatus(boolean btOpen) {
        if (mHandler.hasMessages(MSG_UPDATE_BLE)) {
            mHandler.removeMessages(MSG_UPDATE_BLE);
        }
        if (mHandler.hasMessages(MSG_SET_BLE_TIMEOUT)) {
            mHandler.removeMessages(MSG_SET_BLE_TIMEOUT);
        }
        if (btOpen) {
            iv_switch.setImageResource(R.drawable.switch_on);
            mBOpen = true;
        } else {
            iv_switch.setImageResource(R.drawable.switch_off);
            mBOpen = false;
        }
    }

    /**
     * 接受云端的消息
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPlayStatus(PushMessage pushMessage) {
        BaseContentMessage baseContentMessage = pushMessage.getContentMessage();
        if (baseContentMessage instanceof DevStatusMsg) {
            DevStatusMsg devStatusMsg = (DevStatusMsg) baseContentMessage;
            // Any non-zero value counts as on here, unlike loadStatus, which needs exactly 1.
            // mStatus keeps the value for the deferred re-check.
            mStatus = devStatusMsg.getStatusValue(SoundboxStatus.SOUNDBOX_STATUS_ID.bluetooth_mode) != 0;
            // Without a pending command the push is applied directly.
            if (mLoading.getVisibility() != View.VISIBLE) {
                setStatus(mStatus);
            } else {
                // While a command is pending, a disagreeing push may predate the change, so it is
                // re-checked after 5 s, and a later push restarts the delay. Example: a tap turns
                // the switch on; a push still reporting off schedules the re-check instead of
                // flipping it back.
                if (mStatus != mBOpen) {
                    if (mHandler.hasMessages(MSG_UPDATE_BLE)) {
                        mHandler.removeMessages(MSG_UPDATE_BLE);
                    }
                    Logger.d("BluetoothFragment", " setStatus delay >>>>> ");
                    mHandler.sendEmptyMessageDelayed(MSG_UPDATE_BLE, 5 * 1000);
                } else {
                    // An agreeing push confirms the command, and through setStatus also cancels
                    // the 30 s timeout.
                    setStatus(mStatus);
                    mLoading.setVisibility(View.INVISIBLE);
                }
            }
        } else if (baseContentMessage instanceof WifiStateMsg) {
            WifiStateMsg wifiStateMsg = (WifiStateMsg) baseContentMessage;
            // Any online value other than "1", null included, is treated as disconnected and
            // forces the switch off.
            if(!"1".equals(wifiStateMsg.getOnlineStats())) {
                mStatus = false;
                setStatus(mStatus);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops pending re-checks and timeouts so neither runs after the fragment is destroyed.
        mHandler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
    }

    private void initHandler() {
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_UPDATE_BLE:

                        // Skips work once the host is finishing or this fragment is detached; the
                        // timeout case uses the same guard.
                        if (getActivity() == null || getActivity().isFinishing() || !isAdded()) {
                            break;
                        }
                        //更新蓝牙的最新状态
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Logger.d("BluetoothFragment", " setStatus : " + mStatus);
                                // If the last push still disagrees after 5 s, the cloud is queried
                                // again rather than trusting either value; otherwise the push is
                                // applied.
                                if (mStatus != mBOpen) {
                                    loadStatus();
                                } else {
                                    setStatus(mStatus);
                                }
                                mLoading.setVisibility(View.INVISIBLE);
                            }
                        });
                        break;
                    case MSG_SET_BLE_TIMEOUT:
                        if (getActivity() == null || getActivity().isFinishing() || !isAdded()) {
                            break;
                        }
                        // loadStatus hides the loading view when its query returns. The explicit
                        // hide here also covers its offline paths, which return early without
                        // touching it.
                        loadStatus();
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mLoading.setVisibility(View.INVISIBLE);
                            }
                        });
                        break;
                }
            }
        };
    }
}
