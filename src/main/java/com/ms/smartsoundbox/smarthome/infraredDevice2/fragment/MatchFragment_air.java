/*
 * Guides the user through testing candidate air-conditioner remotes one at a time, sending each
 * test key's IR code through the sound box and asking whether the device reacted. For the remote
 * at position mIndex in mAllRemoteID, httpGetTestKey downloads test IR data through KookongSDK,
 * loads it into mKKACManager and restores the saved AC state. Tapping the test key changes that
 * state for the current key in strKeys and sends the resulting pattern with SocketUtils. The send
 * outcome comes back as an EventMsg, which starts a three-second countdown before the user may
 * answer. A "yes" moves mIndexKey to the next key; after the last key the full code set is fetched
 * and handed to DeviceActivity. A "no" moves mIndex to the next remote, or shows the all-failed
 * panel after the last one.
 */
package com.ms.smartsoundbox.smarthome.infraredDevice2.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hzy.tvmao.KKACManagerV2;
import com.hzy.tvmao.KKSingleMatchManager;
import com.hzy.tvmao.KookongSDK;
import com.hzy.tvmao.interf.IRequestResult;
import com.hzy.tvmao.utils.DataStoreUtil;
import com.kookong.app.data.IrData;
import com.kookong.app.data.IrDataList;
import com.kookong.app.data.RcTestRemoteKeyV3;
import com.ms.smartsoundbox.R;
import com.ms.smartsoundbox.base.BaseFragment;
import com.ms.smartsoundbox.smarthome.infraredDevice2.DeviceActivity;
import com.ms.smartsoundbox.smarthome.infraredDevice2.SocketUtils;
import com.ms.smartsoundbox.smarthome.infraredDevice2.data.EventMsg;
import com.ms.smartsoundbox.smarthome.infraredDevice2.data.Kookong;
import com.ms.smartsoundbox.utils.Logger;
import com.ms.smartsoundbox.widget.LoadingDialog;
import com.ms.smartsoundbox.widget.ToastUtil;
import com.rich.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The host activity must be a DeviceActivity, because initView casts to it and later navigation
 * goes through switchFragment and finish.
 */
public class MatchFragment_air extends BaseFragment {
    private static final String TAG = "MatchFragment_air";
    private int mDeviceType;
    private int mBrandID;

    private TextView mTvClickRemind, mTvKeyCount, mTvTestKeyName, mTvMatchResult;
    private ImageView mIvTestKey, mIvTestLeft, mIvTestRight;
    private Button mBtnResultFaild, mBtnResultOK;
    private LinearLayout mLayoutResult, mLayoutAllDefailt;
    private RelativeLayout mLayoutMatchResult;

    /**
     * Candidate remote IDs from the bundle. It must hold at least one ID, because httpGetTestKey
     * takes mIndex modulo its size.
     */
    private ArrayList<Integer> mAllRemoteID;

    /**
     * mIndex selects the remote under test in mAllRemoteID. mIndexKey selects the key under test
     * in strKeys, and its values 0 to 3 match the cases in onViewClick.
     */
    private int mIndex = 0;
    private int mIndexKey = 0;
    /**
     * Set by httpGetTestKey. It is reused when the last key is confirmed, so the full code set is
     * fetched for the same remote that was tested.
     */
    private Integer remoteId;

    private List<RcTestRemoteKeyV3> mListTestKey;
    private String mBrandName;

    private KKSingleMatchManager mSingleMatch;

    @Override
    protected int getLayoutID() {
        return R.layout.fragment_match;
    }

    DeviceActivity mActivity;

    @Override
    protected void initView(View mRootView, Bundle mBundle) {
        mActivity = (DeviceActivity) getActivity();
        // Stays up until the first test-data request succeeds or fails; both callbacks dismiss it.
        LoadingDialog.show(mActivity);

        // The isRegistered check stops a second registration when the view is rebuilt.
        // onDestroyView unregisters.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        TextView mTvTitle = mRootView.findViewById(R.id.tv_title);

        View btnBack = mRootView.findViewById(R.id.btn_back);
        btnBack.setOnClickListener(this);

        TextView mTvMatchRemind = mRootView.findViewById(R.id.tv_remind);
        mTvClickRemind = mRootView.findViewById(R.id.tv_click_remind);
        mTvKeyCount = mRootView.findViewById(R.id.tv_key_ncount);

        mIvTestLeft = mRootView.findViewById(R.id.iv_test_left);
        mIvTestLeft.setOnClickListener(this);
        mIvTestKey = mRootView.findViewById(R.id.iv_test_key);
        mIvTestKey.setOnClickListener(this);
        mIvTestRight = mRootView.findViewById(R.id.iv_test_right);
        mIvTestRight.setOnClickListener(this);
        mTvTestKeyName = mRootView.findViewById(R.id.tv_test_key_name);

        mLayoutMatchResult = mRootView.findViewById(R.id.layout_match_result);

        mLayoutResult = mRootView.findViewById(R.id.layout_result);
        mLayoutAllDefailt = mRootView.findViewById(R.id.layout_all_defailt);

        mTvMatchResult = mRootView.findViewById(R.id.tv_result_remind);
        mBtnResultFaild = mRootView.findViewById(R.id.btn_result_faild);
        mBtnResultOK = mRootView.findViewById(R.id.btn_result_ok);
        mBtnResultFaild.setOnClickListener(this);
        mBtnResultOK.setOnClickListener(this);

        View mBtnExit = mRootView.findViewById(R.id.btn_exit);
        mBtnExit.setOnClickListener(this);
        View mBtnTryAgain = mRootView.findViewById(R.id.btn_try_again);
        mBtnTryAgain.setOnClickListener(this);

        mDeviceType = mBundle.getInt("device-type");
        mBrandID = mBundle.getInt("brandId");
        mAllRemoteID = mBundle.getIntegerArrayList("all_remote_id");
        mBrandName = mBundle.getString("brand-name");
        // Message 0 hides the loading dialog and shows the result panel. Message 1 shows a
        // send-failure toast.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        LoadingDialog.dismiss();
                        mLayoutMatchResult.setVisibility(View.VISIBLE);
                        break;

                    case 1:
                        ToastUtil.showToast(mActivity, "发送红外码失败");
                        break;
                }
            }
        };

        mTvTitle.setText(String.format(getString(R.string.title_add_control), mBrandName));
        mTvMatchRemind.setText(String.format(getString(R.string.match_remind), getString(Kookong.getDeviceName(mDeviceType))));
        // Each new view starts at the first candidate remote.
        mIndex = 0;
        httpGetTestKey();
    }

    /**
     * Holds the first entry of the downloaded list. It stays null until a download succeeds, and a
     * test-key tap returns early while it is null.
     */
    private IrData mIrData;
    /**
     * Holds the AC state (power, mode, temperature) that the IR patterns are built from. Each
     * successful download initializes it again.
     */
    private KKACManagerV2 mKKACManager = new KKACManagerV2();
    /**
     * 红外码数据列表
     */
    private List<IrData> irDataList;

    /**
     * Picks remoteId, sets the arrow visibility and requests test data. With three IDs, mIndex 0
     * hides the left arrow, 1 shows both and 2 hides the right arrow. With one ID both arrows stay
     * hidden. The modulo wraps overflow, so mIndex 3 with three IDs selects the first ID again.
     */
    private void httpGetTestKey() {
        remoteId = mAllRemoteID.get(mIndex % mAllRemoteID.size());
        if (mIndex == 0 && mAllRemoteID.size() == 1) {
            mIvTestLeft.setVisibility(View.INVISIBLE);
            mIvTestRight.setVisibility(View.INVISIBLE);
        } else if (mIndex == 0) {
            mIvTestLeft.setVisibility(View.INVISIBLE);
            mIvTestRight.setVisibility(View.VISIBLE);
        } else if (mIndex + 1 == mAllRemoteID.size()) {
            mIvTestRight.setVisibility(View.INVISIBLE);
            mIvTestLeft.setVisibility(View.VISIBLE);
        } else {
            mIvTestLeft.setVisibility(View.VISIBLE);
            mIvTestRight.setVisibility(View.VISIBLE);
        }
        //根据遥控器ID和搜索的最大遥控器数量获取测试遥控器
        KookongSDK.testIRDataById(remoteId + "", 5, new IRequestResult<IrDataList>() {
            @Override
            public void onSuccess(String s, IrDataList irDataList) {
                // Only the first IrData of the response is used.
                MatchFragment_air.this.irDataList = irDataList.getIrDataList();
                mIrData = MatchFragment_air.this.irDataList.get(0);
                mKKACManager.initIRData(mIrData.rid, mIrData.exts, mIrData.keys);

                // Restores the AC state stored under "AC_STATE", with an empty string when nothing
                // is stored, so the manager starts from that state instead of a fresh one.
                String acState = DataStoreUtil.i().getString("AC_STATE", "");
                mKKACManager.setACStateV2FromString(acState);

                // Every newly loaded remote is tested again from the first key.
                mIndexKey = 0;
                // updateACDisplay calls getString, which needs the fragment to be attached, so the
                // refresh is skipped if the response arrives after detach.
                if (isAdded()) {
                    updateACDisplay();
                }
                LoadingDialog.dismiss();
            }

            @Override
            public void onFail(Integer code, String msg) {
                Logger.d(TAG, msg);
                String errorMessage;
                // Codes -3 and -2 get specific messages (remote-set limit and device quota). Any
                // other code gets the generic download-failure text.
                if (code == -3) {
                    errorMessage = "下载的遥控器超过了套数限制";
                } else if (code == -2) {
                    errorMessage = "设备总数超过了授权的额度";
                } else {
                    errorMessage = "下载遥控器失败";
                }
                ToastUtil.showToast(mActivity, errorMessage);
                LoadingDialog.dismiss();
            }
        });
    }


    private void updateACDisplay() {

        // Returns when mIndexKey equals 4, past the last key. The modulo on the next line then
        // keeps the index inside the array.
        if (mIndexKey == strKeys.length) {
            return;
        }
        String key = strKeys[mIndexKey % (strKeys.length)];
        // The label is the key plus a remote counter. For example, key "模式" with mIndex 1 of three
        // IDs shows "模式 2/3".
        mTvKeyCount.setText(key + " " + (mIndex + 1) + "/" + mAllRemoteID.size());
        mIvTestKey.setImageResource(Kookong.getKeyImage(key));
        // The yes/no panel stays hidden until a send succeeds.
        mLayoutMatchResult.setVisibility(View.INVISIBLE);
        mTvTestKeyName.setText(key);
        mTvClickRemind.setText(String.format(getString(R.string.match_click_remind), key));
        mTvMatchResult.setText(String.format(getString(R.string.match_result_remind), key));
    }

    /**
     * Time of the last accepted test-key tap, used for the 200 ms debounce.
     */
    private long lastClick;
    /**
     * The order here is the test order, and it matches the mIndexKey cases in onViewClick.
     */
    private String[] strKeys = {
            "电源",
            "模式",
            "温度+",
            "温度-"
    };

    @Override
    protected void onViewClick(int id) {
        switch (id) {
            case R.id.btn_back:
                getFragmentManager().popBackStack();
                break;
            case R.id.iv_test_left:
                // mIndex never goes below 0.
                if (mIndex != 0) mIndex--;
                httpGetTestKey();
                break;
            case R.id.iv_test_key:
                // A tap less than 200 ms after the previous accepted tap is ignored.
                if (System.currentTimeMillis() - lastClick < 200) {
                    return;
                }
                lastClick = System.currentTimeMillis();

                //根据空调遥控功能发送红外码比对请求
                if (mKKACManager.stateIsEmpty() || mIrData == null) {
                    return;
                }
                // Each case changes the AC state for the key under test before the pattern is
                // built. Mode and temperature are refused with a toast when the power state is 1
                // or, for temperature, when the mode does not allow it. In those cases nothing is
                // sent.
                switch (mIndexKey) {
                    case 0:
                        mKKACManager.changePowerState();
                        break;

                    case 1:
                        if (mKKACManager.getPowerState() == 1) {//关机状态
                            ToastUtil.showToast(mActivity, "关机下不能使用");
                            return;
                        }
                        mKKACManager.changeACModel();
                        break;

                    case 2:
                        if (mKKACManager.getPowerState() == 1) {//关机状态
                            ToastUtil.showToast(mActivity, "关机下不能使用");
                            return;
                        }
                        if (!mKKACManager.isTempCanControl()) {//在该模式下不能调节温度
                            ToastUtil.showToast(mActivity, "在该模式下温度不能调节");
                            return;
                        }

                        mKKACManager.increaseTmp();
                        break;

                    case 3:
                        if (mKKACManager.getPowerState() == 1) {//关机状态
                            ToastUtil.showToast(mActivity, "关机下不能使用");
                            return;
                        }
                        if (!mKKACManager.isTempCanControl()) {//在该模式下不能调节温度
                            ToastUtil.showToast(mActivity, "在该模式下温度不能调节");
                            return;
                        }
                        mKKACManager.decreaseTmp();
                        break;

                }

                //获取最新的空调数据码
                String substring2 = Arrays.toString(mKKACManager.getACIRPatternIntArray()).replace("[", "").replace("]", "");
                Logger.d(TAG, "红外码: " + substring2);
                Logger.d(TAG, "红外码频率: " + mIrData.fre);
                //发送红外码
                SocketUtils.getInstance().sendMessage(mIrData.fre + "?" + substring2 + "#");
                break;

            case R.id.iv_test_right:
                // There is no upper bound here; httpGetTestKey wraps the index with its modulo.
                mIndex++;
                httpGetTestKey();
                break;
            case R.id.btn_result_faild:
                // A "no" on the last remote ends matching with the all-failed panel. Otherwise the
                // next remote is loaded.
                if (mIndex + 1 == mAllRemoteID.size()) {
                    mTvMatchResult.setText("按键配对失败，请重新配对或退出操作。");
                    mLayoutResult.setVisibility(View.GONE);
                    mLayoutAllDefailt.setVisibility(View.VISIBLE);
                } else {
                    Logger.d(TAG, "这组无响应,测试下一组");
                    mLayoutMatchResult.setVisibility(View.INVISIBLE);

                    mIndex++;
                    httpGetTestKey();
                }
                break;

            case R.id.btn_result_ok:

                mLayoutMatchResult.setVisibility(View.INVISIBLE);

                // 测试到温度减结束
                if (mIndexKey + 1 == 4) {
                    LoadingDialog.show(mActivity);
                    KookongSDK.getNoStateIRDataById(remoteId + "", 5, new IRequestResult<IrDataList>() {
                        @Override
                        public void onSuccess(String s, IrDataList irDataList) {
                            Bundle mBundle = new Bundle();
                            mBundle.putInt("device-type", mDeviceType);
                            mBundle.putInt("brandId", mBrandID);
                            mBundle.putString("remoteID", remoteId + "");
                            mBundle.putString("kukong-key", new Gson().toJson(irDataList));
                            LoadingDialog.dismiss();
                            mActivity.switchFragment(5, mBundle);
                        }

                        @Override
                        public void onFail(Integer code, String msg) {
                            LoadingDialog.dismiss();
                            Logger.e(TAG, "获取全套解析码: errorCode" + code + "  " + msg);
                            String errorMessage;
                            if (code == -3) {
                                errorMessage = "下载的遥控器超过了套数限制";
                            } else if (code == -2) {
                                errorMessage = "设备总数超过了授权的额度";
                            } else {
                                errorMessage = "下载遥控器失败";
                            }
                            ToastUtil.showToast(mActivity, errorMessage);
                        }
                    });

                } else {
                    mIndexKey++;
                    updateACDisplay();

                }

                break;

            case R.id.btn_exit:

                // Leaves the whole device flow, not just this page.
                mActivity.finish();
                break;

            case R.id.btn_try_again:

                // Restarts from the first remote and brings back the yes/no buttons that the
                // all-failed state hid.
                mLayoutMatchResult.setVisibility(View.INVISIBLE);
                mIndex = 0;
                httpGetTestKey();
                mLayoutResult.setVisibility(View.VISIBLE);
                mLayoutAllDefailt.setVisibility(View.GONE);
                break;
        }
    }

    private Handler handler;

    /**
     * Receives send outcomes on the main thread. Success starts the confirmation countdown, and a
     * connection error closes the socket and leaves the page.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void skipToMainActivity(EventMsg eventMsg) {
        LoadingDialog.dismiss();

        if (eventMsg.getError() == EventMsg.Tag.SendSUCCESS) {
            //发送红外码成功
            LoadingDialog.dismiss();
            // The countdown updates views, so it only starts while the fragment is attached.
            if (isAdded() && !isDetached()) {
                tim = 3;
                mBtnResultFaild.setEnabled(false);
                mBtnResultOK.setEnabled(false);
                // A timer that is still running is cancelled, so a repeated send restarts the
                // countdown from 3.
                if (timer != null) {
                    timer.cancel();
                }
                timer = new Timer();
                // Ticks start at 0 ms and repeat every 1000 ms, and each tick runs on the UI
                // thread. For tim values 3, 2 and 1 the text shows the seconds left. At 0 the
                // timer stops and the buttons are enabled, about three seconds after the send.
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        mActivity.runOnUiThread(() -> {//UI线程
                            if (tim > 0) {
                                mTvMatchResult.setText(String.format("请在%d s后，确认设备是否有响应", tim));
                            } else {
                                if (timer != null) {
                                    timer.cancel();
                                    timer = null;
                                }
                                mTvMatchResult.setText("设备有响应吗？");
                                mBtnResultFaild.setEnabled(true);
                                mBtnResultOK.setEnabled(true);
                            }
                            tim--;

                        });
                    }

                }, 0, 1000);
                mLayoutMatchResult.setVisibility(View.VISIBLE);
            }

        } else if (eventMsg.getError() == EventMsg.Tag.SendFAILED) {
            //发送红外码失败
            ToastUtil.showToast(mActivity, "发送红外码失败");

        } else if (eventMsg.getError() == EventMsg.Tag.TIMEOUT) {
            //发送红外码超时
            ToastUtil.showToast(mActivity, "发送红外码超时，正在重连");
        } else if (eventMsg.getError() == EventMsg.Tag.ERROR) {
            //连接异常
            ToastUtil.showToast(mActivity, " 连接异常, 请重试");
            // Closing the socket here means a later page must reconnect before sending again.
            SocketUtils.getInstance().close();
            getFragmentManager().popBackStack();
        }
    }

    /**
     * Seconds left in the countdown. It is only read and changed on the UI thread.
     */
    private int tim = 3;
    Timer timer;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        //解绑EventBus
        EventBus.getDefault().unregister(this);
        //取消计时器
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
