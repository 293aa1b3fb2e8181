/*
 * Runs an infrared remote matching flow: it reads device type, brand, area and a remote group id
 * from the arguments bundle, asks a KKSingleMatchManager for a group of test keys, and shows one
 * key at a time with previous and next arrows. Tapping the key sends its frequency and pulse data
 * through the SocketUtils singleton. A main-thread EventBus event reporting a successful send
 * opens a result panel whose yes and no buttons unlock after a three-second countdown. One
 * ISingleMatchResult callback receives every outcome from the manager: a new key group resets the
 * index, a matched remote id fetches full IR data and switches the activity to another fragment,
 * and no match restarts from the first group.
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

import com.hzy.tvmao.KKSingleMatchManager;
import com.hzy.tvmao.KookongSDK;
import com.hzy.tvmao.interf.IRequestResult;
import com.hzy.tvmao.interf.ISingleMatchResult;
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

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Registers with EventBus in initView and unregisters in onDestroy, so send results reach the
 * fragment only between those two calls.
 */
public class MatchFragment extends BaseFragment {

    private final static String TAG = "MatchFragment";
    DeviceActivity mActivity;
    private int mDeviceType;
    private int mBrandID;
    private int mSpid;
    private int mAreaID;
    /**
     * Passed as the group argument to getMatchKey both on start and when matching restarts after
     * no match.
     */
    private String mAllRemoteID;

    /**
     * Position in mListTestKey of the key on screen; reset to 0 for each new group and moved by
     * the arrows and the no button.
     */
    private int mIndex;

    /**
     * Null until the first onNextGroupKey call, and showTestKey and getCurtestKey read it
     * directly.
     */
    private List<RcTestRemoteKeyV3> mListTestKey;

    private TextView mTvKeyCount;
    private ImageView mIvTestLeft;
    private ImageView mIvTestKey;//测试红外码
    private ImageView mIvTestRight;
    private TextView mTvClickRemind;
    private TextView mTvTestKeyName;//测试该键是否能使用

    private RelativeLayout mLayoutMatchResult;
    private LinearLayout mLayoutResult;
    private LinearLayout mLayoutAllDefailt;

    TextView mTvMatchResult;
    Button mBtnResultLeft, mBtnResultRight;
    private String mBrandName;
    /**
     * Replaced on every httpGetTestKey call, so keyIsWorking and groupKeyNotWork always go to the
     * latest manager.
     */
    private KKSingleMatchManager mSingleMatch;

    @Override
    protected void initView(View layout, Bundle bundle) {
        mActivity = (DeviceActivity) getActivity();
        // The isRegistered check keeps a second initView call from registering twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);//订阅
        }

        // Stays up until the handler gets message 0 or one of the match callbacks dismisses it.
        LoadingDialog.show(mActivity);

        TextView tvTitle = layout.findViewById(R.id.tv_title);
        layout.findViewById(R.id.btn_back).setOnClickListener(this);
        TextView tvRemind = layout.findViewById(R.id.tv_remind);
        mTvClickRemind = layout.findViewById(R.id.tv_click_remind);
        mTvKeyCount = layout.findViewById(R.id.tv_key_ncount);
        mIvTestLeft = layout.findViewById(R.id.iv_test_left);
        mIvTestLeft.setOnClickListener(this);
        mIvTestKey = layout.findViewById(R.id.iv_test_key);
        mIvTestKey.setOnClickListener(this);
        mIvTestRight = layout.findViewById(R.id.iv_test_right);
        mIvTestRight.setOnClickListener(this);
        mTvTestKeyName = layout.findViewById(R.id.tv_test_key_name);
        mLayoutMatchResult = layout.findViewById(R.id.layout_match_result);
        mLayoutResult = layout.findViewById(R.id.layout_result);
        mLayoutAllDefailt = layout.findViewById(R.id.layout_all_defailt);
        mTvMatchResult = layout.findViewById(R.id.tv_result_remind);
        mBtnResultLeft = layout.findViewById(R.id.btn_result_faild);
        mBtnResultRight = layout.findViewById(R.id.btn_result_ok);
        mBtnResultLeft.setOnClickListener(this);
        mBtnResultRight.setOnClickListener(this);

        layout.findViewById(R.id.btn_exit).setOnClickListener(this);
        layout.findViewById(R.id.btn_try_again).setOnClickListener(this);


        // getInt gives 0 and getString gives null when the caller left a key out.
        mDeviceType = bundle.getInt("device-type");
        mBrandID = bundle.getInt("brandId");
        mSpid = bundle.getInt("sp_id");
        mAreaID = bundle.getInt("areaID");
        mAllRemoteID = bundle.getString("all_remote_id");
        mBrandName = bundle.getString("brand-name");

        // 设置Tilte
        String title = String.format(getString(R.string.title_add_control),
                (mBrandName == null || mBrandName.isEmpty()) ? "机顶盒" : mBrandName);
        tvTitle.setText(title);

        // 设置提示语
        String remaind = String.format(getString(R.string.match_remind), getString(Kookong.getDeviceName(mDeviceType)));
        tvRemind.setText(remaind);

        // Message 0 dismisses the loading dialog and message 1 shows a send-failure toast; other
        // codes are ignored.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        LoadingDialog.dismiss();
                        break;
                    case 1:
                        ToastUtil.showToast(mActivity, "红外码发送时失败");
                        break;
                    default:
                        break;
                }
            }
        };
        // initTest true asks the manager for the first group of test keys.
        httpGetTestKey(mDeviceType, mAllRemoteID, true);
    }

    /**
     * Shared by getMatchKey, keyIsWorking and groupKeyNotWork, so all results of the match come
     * back through these four methods.
     */
    private ISingleMatchResult mSingleMatchResult = new ISingleMatchResult() {
        @Override
        public void onMatchedIR(String remoteId) {
            Logger.d(TAG, remoteId);

            // Fetches the full IR data for the matched remote, which is stored in the next bundle
            // as Gson JSON under kukong-key.
            KookongSDK.getIRDataById(remoteId, mDeviceType, new IRequestResult<IrDataList>() {
                @Override
                public void onSuccess(String s, IrDataList irDataList) {
                    Logger.d(TAG, s);

                    Bundle bundle = new Bundle();
                    bundle.putInt("device-type", mDeviceType);
                    bundle.putInt("brandId", mBrandID);
                    bundle.putString("remoteID", remoteId);
                    bundle.putInt("areaID", mAreaID);
                    bundle.putString("kukong-key", new Gson().toJson(irDataList));
                    // Device type 1 also carries sp_id and goes to fragment 10; every other type
                    // goes to fragment 5.
                    if (mDeviceType == 1) {
                        bundle.putInt("sp_id", mSpid);
                        mActivity.switchFragment(10, bundle);
                    } else {
                        mActivity.switchFragment(5, bundle);
                    }
                }

                @Override
                public void onFail(Integer errorCode, String s) {
                    Logger.d(TAG, s);
                    // The toast goes through runOnUiThread so it runs on the main thread whatever
                    // thread the callback uses.
                    mActivity.runOnUiThread(() -> ToastUtil.showToast(mActivity, "获取红外码失败，请重试"));
                }
            });
        }

        @Override
        public void onNextGroupKey(List<RcTestRemoteKeyV3> remoteKeys) {
            mListTestKey = remoteKeys;
            mIndex = 0;
            // Index and list are updated even when detached, but views and getString are touched
            // only while the fragment is added.
            if (isAdded()) {
                showTestKey(mIndex);
            }

            LoadingDialog.dismiss();
        }

        @Override
        public void onNotMatchIR() {
            Logger.d(TAG, "匹配流程结束，没有匹配到可使用的红外码");
            // Restarts from the first group through a new manager, as on start.
            mIndex = 0;
            httpGetTestKey(mDeviceType, mAllRemoteID, true);
            LoadingDialog.dismiss();
        }

        @Override
        public void onError() {
            Logger.d(TAG, "匹配错误");
            LoadingDialog.dismiss();
        }
    };

    //获取测试按键
    private void httpGetTestKey(int deviceType, String group, boolean initTest) {
        mSingleMatch = new KKSingleMatchManager();
        mSingleMatch.getMatchKey(deviceType, group, initTest, mSingleMatchResult);
    }

    /**
     * The parameter shadows the field. With four keys and index 1 the counter reads the key name
     * followed by 2/4.
     */
    private void showTestKey(int mIndex) {
        String keyName = mListTestKey.get(mIndex).displayName;
        mTvKeyCount.setText(keyName + " " + (mIndex + 1) + "/" + mListTestKey.size());
        // Hides the result panel, so the new key must be sent before it can be judged.
        mLayoutMatchResult.setVisibility(View.INVISIBLE);
        mIvTestKey.setImageResource(Kookong.getKeyImage(keyName));
        mTvTestKeyName.setText(keyName);
        mTvClickRemind.setText(String.format(getString(R.string.match_click_remind), keyName));
        mTvMatchResult.setText(String.format(getString(R.string.match_result_remind), keyName));
        // A single key hides both arrows, the first key hides left and the last hides right, which
        // keeps arrow taps inside the list.
        if (mListTestKey.size() == 1) {
            mIvTestLeft.setVisibility(View.INVISIBLE);
            mIvTestRight.setVisibility(View.INVISIBLE);
        } else {
            if (mIndex == 0) {
                mIvTestLeft.setVisibility(View.INVISIBLE);
                mIvTestRight.setVisibility(View.VISIBLE);
            } else if (mIndex == mListTestKey.size() - 1) {
                mIvTestRight.setVisibility(View.INVISIBLE);
                mIvTestLeft.setVisibility(View.VISIBLE);
            } else {
                mIvTestLeft.setVisibility(View.VISIBLE);
                mIvTestRight.setVisibility(View.VISIBLE);
            }
        }

    }

    @Override
    protected void onViewClick(int id) {
        switch (id) {
            case R.id.btn_back:
                getFragmentManager().popBackStack();
                break;
            case R.id.iv_test_left:
                mIndex--;
                showTestKey(mIndex);
                break;
            case R.id.iv_test_key:
                // Taps less than 200 ms after the last accepted one are dropped; taps at 1000 and
                // 1150 ms send only once.
                long thisClick = System.currentTimeMillis();
                long intervalTime = thisClick - lastClick;
                if (intervalTime < 200) {
                    return;
                }
                lastClick = thisClick;
                // 点击发射测试按键
                RcTestRemoteKeyV3 curtRemoteKeyV3 = getCurtestKey(mIndex);
                String irKey = curtRemoteKeyV3.pulseData;
                Logger.d(TAG, "红外码: " + irKey);
                int frequency = curtRemoteKeyV3.frequency;
                Logger.d(TAG, "频率: " + frequency);
                // Sends the frequency, a question mark, the pulse data and a hash; the outcome
                // comes back later as an EventMsg.
                SocketUtils.getInstance().sendMessage(frequency + "?" + irKey + "#");

                break;
            case R.id.iv_test_right:
                mIndex++;
                showTestKey(mIndex);
                break;
            case R.id.btn_result_faild:
                // On the last key, such as index 2 of 3, every key in the group has failed, so the
                // retry and exit panel replaces the result buttons.
                if ((mIndex + 1) == mListTestKey.size()) {
                    Logger.d(TAG, "这一组都没有响应");
                    mTvMatchResult.setText("按键配对失败，请重新配对或退出操作。");
                    mLayoutResult.setVisibility(View.GONE);
                    mLayoutAllDefailt.setVisibility(View.VISIBLE);
                } else {
                    mLayoutMatchResult.setVisibility(View.INVISIBLE);
                    Logger.d(TAG, "这组无响应,测试下一组");
                    // 匹配结果，无响应，测试下一个按键
                    mIndex += 1;
                    showTestKey(mIndex);
                }
                break;
            case R.id.btn_result_ok:
                mLayoutMatchResult.setVisibility(View.INVISIBLE);
                // 匹配结果，能响应
                RcTestRemoteKeyV3 curtestKey = getCurtestKey(mIndex);
                // The manager answers through the callback with another group or a matched remote.
                mSingleMatch.keyIsWorking(curtestKey, mSingleMatchResult);
                break;
            case R.id.btn_exit://退出按键测试页面
                mActivity.finish();
                break;
            case R.id.btn_try_again://重新匹配按键
                mLayoutMatchResult.setVisibility(View.INVISIBLE);
                // Reports the whole group as failed; the next group comes back through
                // onNextGroupKey.
                mSingleMatch.groupKeyNotWork(mListTestKey, mSingleMatchResult);
                mLayoutResult.setVisibility(View.VISIBLE);
                mLayoutAllDefailt.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * Expects onNextGroupKey to have filled the list and the index to lie inside it.
     */
    private RcTestRemoteKeyV3 getCurtestKey(int index) {
        return mListTestKey.get(index);
    }


    /**
     *  发送红外码完成消息
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void skipToMainActivity(EventMsg eventMsg) {
        LoadingDialog.dismiss();
        if (eventMsg.getError() == EventMsg.Tag.SendSUCCESS) {
            LoadingDialog.dismiss();
            if (isAdded() && !isDetached()) {
                // The timer ticks at 0, 1, 2 and 3 s: tim 3, 2 and 1 show the countdown, and at 0
                // the timer stops and both buttons are enabled again.
                tim = 3;
                mBtnResultLeft.setEnabled(false);
                mBtnResultRight.setEnabled(false);
                // Cancels an earlier countdown so two timers never decrement tim together.
                if (timer != null) {
                    timer.cancel();
                }
                timer = new Timer();
                timer.schedule(new TimerTask() {

                    @Override
                    public void run() {
                        // TimerTask runs on the timer's own thread, so view updates and the
                        // decrement of tim are posted to the UI thread.
                        mActivity.runOnUiThread(() -> {
                            if (tim > 0) {
                                mTvMatchResult.setText(String.format("请在%d s后，确认设备是否有响应", tim));
                            } else {
                                if (timer != null) {
                                    timer.cancel();
                                    timer = null;
                                }
                                mTvMatchResult.setText("设备有响应吗？");
                                mBtnResultLeft.setEnabled(true);
                                mBtnResultRight.setEnabled(true);
                            }
                            tim--;
                        });
                    }
                }, 0, 1000);
                // The panel shows at once, but its buttons stay disabled until the countdown ends.
                mLayoutMatchResult.setVisibility(View.VISIBLE);
            }
        } else if (eventMsg.getError() == EventMsg.Tag.SendFAILED){
            ToastUtil.showToast(mActivity,"发送红外码失败");
        } else if (eventMsg.getError() == EventMsg.Tag.TIMEOUT) {
            ToastUtil.showToast(mActivity,"发送红外码超时，正在重连");
        } else if (eventMsg.getError() == EventMsg.Tag.ERROR) {
            ToastUtil.showToast(mActivity, " 连接异常, 请重试");
            // A connection error closes the socket and leaves this screen.
            SocketUtils.getInstance().close();
            getFragmentManager().popBackStack();
        }
    }
    private Handler handler;
    private long lastClick;
    /**
     * Seconds left in the countdown before the result buttons are enabled.
     */
    int tim;
    Timer timer;

    @Override
    protected int getLayoutID() {
        return R.layout.fragment_match;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Paired with the register call in initView.
        EventBus.getDefault().unregister(this);
        // Stops a running countdown so it does not post updates after the fragment is destroyed.
        if (timer != null){
            timer.cancel();
            timer = null;
        }
    }
}
