/*
 * Runs the pairing step that gets the soundbox to report a socket IP, opens a socket to it, and
 * then moves on to the device control screen. initView reads the arguments, checks the online and
 * companion states, and calls sendCmd(1), which pushes a command with retries on an IO thread and
 * arms a 30-second status poll. The IP can arrive from that poll or from pushed PushMessage
 * events, and both paths go through parseKuKong. Connection results arrive as EventMsg events:
 * SUCCESS calls startActivity and the failure tags show the retry layout. The isFirst flag
 * separates the automatic first attempt from user clicks, and isFirstSend makes the failure path
 * send command 5 only once. onDestroyView releases the EventBus registration and both timers.
 */
package com.ms.smartsoundbox.smarthome.infraredDevice2.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.ms.smartsoundbox.R;
import com.ms.smartsoundbox.SmartBoxApplication;
import com.ms.smartsoundbox.base.BaseFragment;
import com.ms.smartsoundbox.cloud.SmartHomeMgrJhl;
import com.ms.smartsoundbox.cloud.data.CtrCmd;
import com.ms.smartsoundbox.cloud.data.DataUtil;
import com.ms.smartsoundbox.cloud.data.PushMessage;
import com.ms.smartsoundbox.cloud.data.content.BaseContentMessage;
import com.ms.smartsoundbox.cloud.data.content.DevStatusMsg;
import com.ms.smartsoundbox.smarthome.infraredDevice2.DeviceActivity;
import com.ms.smartsoundbox.smarthome.infraredDevice2.SocketUtils;
import com.ms.smartsoundbox.smarthome.infraredDevice2.data.EventMsg;
import com.ms.smartsoundbox.threadpool.ThreadPoolFactory;
import com.ms.smartsoundbox.utils.Logger;
import com.ms.smartsoundbox.widget.HasNoBindSoundboxDialog;
import com.ms.smartsoundbox.widget.LoadingDialog;
import com.ms.smartsoundbox.widget.ToastUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 设备配对
 */

public class BindSocketFragment extends BaseFragment {
    public static final String TAG = "BindSocketFragment";
    /**
     * These four values are copied from the arguments in initView and passed unchanged to the next
     * screen by startActivity.
     */
    private int mSpid;
    private int mDeviceType;
    private int mBrandID;
    private int mAreaID;
    /**
     * 此集合用于空调remote
     */
    private ArrayList<Integer> mAllACRemoteID;
    /**
     * 此字符串用于其他设备remote
     */
    private String mAllRemoteID;
    private String mBrandName;
    private DeviceActivity mActivity;
    /**
     * Starts true. showFailed clears it after sending command 5, and onViewClick uses it to choose
     * between connecting directly and resending command 1 with a 5-second check.
     */
    public boolean isFirstSend = true;
    /**
     * Created lazily by sendCmd(1) and reused for later polls. It is cancelled and nulled only in
     * onDestroyView.
     */
    private Timer timer;
    /**
     * True during the automatic attempt started by initView, and any pairing click sets it false.
     * While it is true, parseKuKong only dismisses the dialog instead of opening the socket, and
     * the poll task dismisses the dialog.
     */
    private boolean isFirst = true;
    /**
     * One-shot 5-second timer for the resend path of a click. It is cancelled at the start of each
     * pairing click and in onDestroyView.
     */
    private Timer timerClick;
    private LinearLayout mLayoutFailed;
    private Button mBtnPairing;
    private boolean didFailed = false;

    @Override
    protected int getLayoutID() {
        return R.layout.fragment_bind_socket;
    }

    @Override
    protected void initView(View rootView, Bundle args) {
        // The isRegistered guard keeps a recreated view from registering the same instance twice,
        // which EventBus rejects.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Reset here because the field outlives the view, and a click on an earlier view may have
        // left it false.
        isFirst = true;
        // Closes the shared socket when it reports not connected, before this screen starts any
        // new attempt.
        if (!SocketUtils.getInstance().isConnected()) {
            SocketUtils.getInstance().close();
        }

        mActivity = (DeviceActivity) getActivity();
        rootView.findViewById(R.id.btn_back).setOnClickListener(this);
        TextView tvTitle = rootView.findViewById(R.id.tv_title);
        tvTitle.setText("设备配对");
        mLayoutFailed = rootView.findViewById(R.id.layout_failed);
        rootView.findViewById(R.id.tv_wifi1).setOnClickListener(this);
        rootView.findViewById(R.id.tv_wifi2).setOnClickListener(this);
        mBtnPairing = rootView.findViewById(R.id.btn_pairing);
        mBtnPairing.setOnClickListener(this);
        // args is the arguments bundle, and a missing int key reads as 0.
        mSpid = args.getInt("sp_id");

        mDeviceType = args.getInt("device-type");
        mBrandID = args.getInt("brandId");
        mAreaID = args.getInt("areaID");
        mBrandName = args.getString("brand-name");
        // Type 5 carries remote IDs as an Integer list and every other type as a comma-joined
        // string, the same split BrandFragment uses when packing them.
        if (mDeviceType == 5) {
            //空调
            mAllACRemoteID = args.getIntegerArrayList("all_remote_id");
        } else {
            //其他设备
            mAllRemoteID = args.getString("all_remote_id");
        }
        //是否是自动认证
        if (SmartBoxApplication.JHL_AUTO_AHTO) {
            rootView.findViewById(R.id.auto_authjhl).setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(R.id.auto_authjhl).setVisibility(View.GONE);
        }
        // Offline or companion mode returns before sendCmd(1), so neither the poll nor the command
        // starts until the user clicks pairing.
        if (!SmartHomeMgrJhl.getInstance(mActivity).isOnline) {
            ToastUtil.showToast(mActivity, mActivity.getResources().getString(R.string.offline));
            return;
        }
        if (SmartHomeMgrJhl.getInstance(mActivity).isTvCompanionModle) {
            ToastUtil.showToast(mActivity, mActivity.getResources().getString(R.string.tvcompanion_mode));
            return;
        }
        // The dialog is shown only while no IP is stored. The 30-second task reports failure only
        // if the dialog is still showing when it fires.
        if (SocketUtils.getIPSocket() == null || SocketUtils.getIPSocket().isEmpty()) {
            LoadingDialog.show(mActivity);
        }
        sendCmd(1);
    }

    /**
     * Pushes a control command with this value on an IO thread. Value 5 is sent once. Any other
     * value is retried up to three more times, 5 s apart, while the send returns false. Value 1
     * also schedules a one-shot status poll. The emitted result is only logged.
     */
    private void sendCmd(final int value) {
        if (value == 1) {
            // The Timer is shared across calls, so repeated value-1 sends queue several one-shot
            // polls on the same timer thread.
            if (this.timer == null) {
                this.timer = new Timer();
            }
            TimerTask timerTask = new TimerTask() {
                public void run() {
                    boolean isIpValid;
                    // Reads the latest full status. isIpValid is true only if it carries the socket
                    // IP, and parseKuKong also stores that IP.
                    DevStatusMsg msg = SmartHomeMgrJhl.getInstance(BindSocketFragment.this.getActivity()).getSoundboxFullStatus();
                    if (msg != null) {
                        DataUtil.variableObj variable_obj = msg.getVariableObj();
                        Logger.d(BindSocketFragment.TAG, "timer ++++++++++++");
                        isIpValid = BindSocketFragment.this.parseKuKong(variable_obj);
                    } else {
                        isIpValid = false;
                    }

                    // Acts only while the loading dialog is still up and the fragment is still
                    // attached to a live activity.
                    if (LoadingDialog.isShowing()) {
                        FragmentActivity activity = BindSocketFragment.this.getActivity();
                        if (activity != null && !BindSocketFragment.this.getActivity().isFinishing() && BindSocketFragment.this.isAdded()) {
                            final boolean finalIsIpValid = isIpValid;
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Only the automatic first attempt dismisses the dialog here.
                                    // After a click, the dialog stays up until skipToMainActivity
                                    // dismisses it.
                                    if (isFirst) {
                                        LoadingDialog.dismiss();
                                    }
                                    Logger.d(TAG, "f" + finalIsIpValid);
                                    // No IP after 30 s shows the retry layout, and the first such
                                    // call also sends command 5.
                                    if (!finalIsIpValid) {
                                        showFailed(true);
                                    }
                                }
                            });

                        }
                    }
                }
            };

            // Fires once, 30000 ms after scheduling, and does not repeat.
            this.timer.schedule(timerTask, 30000);
        }
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<Boolean> emitter) throws Exception {
                CtrCmd cmd = new CtrCmd(CtrCmd.CTR_CMD_ID.PUSH_CMD_TYPE, value);
                Boolean result = SmartHomeMgrJhl.getInstance(mActivity).sendLogicCTLCmdToSoundBox(cmd);
                // Example: value 1 means one send plus up to three retries, at most about 15 s of
                // sleeping. Value 5 means a single send.
                int count = value == 5 ? 0 : 3;
                while (!result && count > 0) {
                    try {
                        Thread.sleep(5000);
                        result = SmartHomeMgrJhl.getInstance(mActivity).sendLogicCTLCmdToSoundBox(cmd);
                        count--;
                    } catch (Exception e) {
                        result = true;
                    }
                }
                emitter.onNext(result);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        // Runs on the main thread for both true and false, and the value is not
                        // inspected.
                        Logger.d(TAG, "发送成功");


                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Logger.d(TAG, "发送失败");
                    }
                });

    }

    @Override
    protected void onViewClick(int id) {
        switch (id) {
            case R.id.btn_back:
                getFragmentManager().popBackStack();
                break;
            case R.id.tv_wifi1:
            case R.id.tv_wifi2:
                // Both tv_wifi views send command 5 once, with no retries and no poll.
                sendCmd(5);
                break;
            case R.id.btn_pairing:
                // Drops any check left pending from an earlier click, so only one 5-second check
                // is queued.
                if (timerClick != null) {
                    timerClick.cancel();
                }
                if (mActivity != null && !mActivity.isFinishing()) {
                    if (!SmartHomeMgrJhl.getInstance(mActivity).soundboxExist()) {
                        HasNoBindSoundboxDialog.show(mActivity);
                        return;
                    }
                }
                if (!SmartHomeMgrJhl.getInstance(mActivity).isOnline) {
                    ToastUtil.showToast(mActivity, mActivity.getResources().getString(R.string.offline));
                    return;
                }
                if (SmartHomeMgrJhl.getInstance(mActivity).isTvCompanionModle) {
                    ToastUtil.showToast(mActivity, mActivity.getResources().getString(R.string.tvcompanion_mode));
                    return;
                }
                // Hides the failure layout before the new attempt. This path never sends command
                // 5.
                showFailed(false);
                // With no IP yet, the click re-requests it. Because isFirst is now false,
                // parseKuKong will open the socket when the IP arrives.
                if (SocketUtils.getIPSocket() == null || SocketUtils.getIPSocket().isEmpty()) {
                    Logger.d(TAG, "click ip is null");
                    isFirst = false;
                    LoadingDialog.show(mActivity, "正在连接");
                    sendCmd(1);
                } else {
                    // First attempt with a known IP: connect directly, or go straight to the
                    // control screen if the socket is already connected.
                    if (isFirstSend) {
                        Logger.d(TAG, "click is firstSend");
                        isFirst = false;
                        LoadingDialog.show(mActivity, "正在连接");
                        if (!SocketUtils.getInstance().isConnected()) {
                            //未连接，直接连接
                            Logger.d(TAG, "first run  socket");
                            ThreadPoolFactory.getPool().execute(new Runnable() {
                                @Override
                                public void run() {
                                    // initSocket runs on the shared pool, off the main thread.
                                    SocketUtils.getInstance().initSocket();
                                }
                            });

                        } else {
                            //已连接，跳过配对
                            Logger.d(TAG, "first run start");
                            startActivity();
                        }
                    } else {
                        // Later attempts resend command 1 to get a fresh IP. Five seconds later
                        // they either connect or open the control screen.
                        Logger.d(TAG, "click is other");
                        LoadingDialog.show(mActivity, "正在连接");
                        isFirst = false;
                        sendCmd(1);
                        // The field is nulled just above, so every click in this branch gets a new
                        // Timer. The previous one was cancelled at the top of this case.
                        timerClick = null;
                        if (timerClick == null) {
                            timerClick = new Timer();
                        }
                        TimerTask timerTask = new TimerTask() {
                            @Override
                            public void run() {
                                // && binds tighter than ||, so the task acts when the socket is
                                // disconnected, or when it is connected and the fragment is added,
                                // visible and not detached.
                                if (!SocketUtils.getInstance().isConnected() || BindSocketFragment.this.isAdded()
                                        && BindSocketFragment.this.isVisible() && !BindSocketFragment.this.isDetached()) {
                                    if (!SocketUtils.getInstance().isConnected()) {
                                        Logger.d(TAG, "run  socket");
                                        //未连接，直接连接
                                        ThreadPoolFactory.getPool().execute(new Runnable() {
                                            @Override
                                            public void run() {
                                                SocketUtils.getInstance().initSocket();
                                            }
                                        });
                                    } else {
                                        //配对成功  操作空调
                                        Logger.d(TAG, "run start");
                                        startActivity();
                                    }
                                }
                            }
                        };
                        timerClick.schedule(timerTask, 5000);
                    }
                }
                break;
        }
    }

    /**
     * The dialog is dismissed first, even if the fragment is detached. SUCCESS opens the control
     * screen, and TIMEOUT, NoRouteToHost, ConnectException and ERROR each show the retry layout.
     * Any other tag only dismisses the dialog.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void skipToMainActivity(EventMsg eventMsg) {
        LoadingDialog.dismiss();
        FragmentActivity activity = getActivity();
        if (activity == null || activity.isFinishing() || !isAdded()) {
            return;
        }
        if (eventMsg.getError() == EventMsg.Tag.SUCCESS) {
            //配对成功  操作空调
            startActivity();
        } else if (eventMsg.getError() == EventMsg.Tag.TIMEOUT) {
            Logger.d(TAG, eventMsg.getMsg());
            showFailed(true);
        } else if (eventMsg.getError() == EventMsg.Tag.NoRouteToHost) {
            Logger.d(TAG, eventMsg.getMsg());
            showFailed(true);
        } else if (eventMsg.getError() == EventMsg.Tag.ConnectException) {
            Logger.d(TAG, eventMsg.getMsg());
            showFailed(true);
        } else if (eventMsg.getError() == EventMsg.Tag.ERROR) {
            Logger.d(TAG, "连接失败,请重试");
            showFailed(true);
        }
    }

    /**
     * Switches the pairing button and failure layout between the retry state and the initial
     * state. The first failure also sends command 5 and clears isFirstSend, so later clicks take
     * the resend-and-wait path.
     */
    private void showFailed(boolean failed) {
        didFailed = failed;
        if (failed) {
            if (isFirstSend) {
                sendCmd(5);
                isFirstSend = false;
            }
            mBtnPairing.setText("重试");
            mLayoutFailed.setVisibility(View.VISIBLE);
        } else {
            mBtnPairing.setText("开始配对");
            mLayoutFailed.setVisibility(View.GONE);
        }
    }

    //开始控制
    private void startActivity() {
        // Rebuilds the arguments from the stored fields and switches the activity to index 4 for
        // type 5, or index 3 for every other type.
        Bundle data = new Bundle();
        data.putInt("device-type", mDeviceType);
        data.putInt("brandId", mBrandID);
        data.putString("brand-name", mBrandName);
        data.putInt("areaID", mAreaID);
        data.putInt("sp_id", mSpid);
        if (mDeviceType == 5) {
            //空调
            data.putIntegerArrayList("all_remote_id", mAllACRemoteID);
            mActivity.switchFragment(4, data);
        } else {
            //其他设备
            data.putString("all_remote_id", mAllRemoteID);
            mActivity.switchFragment(3, data);
        }
    }

    /**
     * Each pushed DevStatusMsg goes through parseKuKong, so the IP can arrive before the 30-second
     * poll fires. Other content types are ignored, and the result is only logged.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPlayStatus(PushMessage message) {
        BaseContentMessage contentMessage = message.getContentMessage();
        if (contentMessage instanceof DevStatusMsg) {
            DataUtil.variableObj variableObj = ((DevStatusMsg) contentMessage).getVariableObj();
            boolean result = parseKuKong(variableObj);
            Logger.d(TAG, result + "==============");
        }
    }

    /**
     * Only status_type 1 with KUKongSeverSocket content counts, and only that case returns true.
     * The IP is stored through SocketUtils.setIPSocket. After a click, the socket is opened on the
     * caller's thread: the main thread for pushes, the timer thread for polls.
     */
    private boolean parseKuKong(DataUtil.variableObj variable_obj) {
        boolean isIpValid = false;
        if (variable_obj == null) {
            return false;
        }
        if (variable_obj.status_type == 1) {
            if (variable_obj.content instanceof DataUtil.KUKongSeverSocket) {
                DataUtil.KUKongSeverSocket seccord = (DataUtil.KUKongSeverSocket) variable_obj.content;
                SocketUtils.setIPSocket(seccord.ip);
                Logger.d(TAG, "IP: " + seccord.ip + " port: " + "50002");
                if (!isFirst) {
                    SocketUtils.getInstance().initSocket();
                } else {
                    LoadingDialog.dismiss();
                }
                isIpValid = true;
            }
        }
        return isIpValid;
    }


    /**
     * Unregisters from EventBus and cancels both timers, discarding their pending tasks. Nulling
     * the fields makes a recreated view build new timers.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (this.timer != null) {
            this.timer.purge();
            this.timer.cancel();
            this.timer = null;
        }
        if (this.timerClick != null) {
            this.timerClick.purge();
            this.timerClick.cancel();
            this.timerClick = null;
        }
    }

}
