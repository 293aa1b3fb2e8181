/*
 * Screen shown while TV companion mode is on: it shows the trimmed TV name and lets the user turn
 * the mode off, pick another device or toggle a no-wake-word switch. Close requests are posted to
 * the activity's static handler, and results come back through this fragment's static mHandler.
 * The switch state in mBOpen is driven by two sources: the user's toggle, sent to the sound box on
 * an IO thread, and device status pushes that arrive over EventBus in onPlayStatus. Delayed
 * handler messages reconcile the two, with a 5 s wait for disagreeing pushes and a 20 s timeout
 * for unconfirmed toggles.
 */
package com.ms.smartsoundbox.tvcompanion;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.ms.smartsoundbox.R;
import com.ms.smartsoundbox.VersionConstants;
import com.ms.smartsoundbox.base.BaseFragment;
import com.ms.smartsoundbox.base.BaseLoadingView;
import com.ms.smartsoundbox.cloud.SmartHomeMgrJhl;
import com.ms.smartsoundbox.cloud.data.CtrCmd;
import com.ms.smartsoundbox.cloud.data.PushMessage;
import com.ms.smartsoundbox.cloud.data.content.BaseContentMessage;
import com.ms.smartsoundbox.cloud.data.content.DevStatusMsg;
import com.ms.smartsoundbox.utils.Config;
import com.ms.smartsoundbox.utils.Logger;
import com.ms.smartsoundbox.widget.ToastUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TVCompanionCloseFragment extends BaseFragment {
    private static final String TAG = "TVCompanionCloseFragment";
    private TvCompanionActivity mActivity;
    private Button btn_close_tvcompanion;
    private ImageView btn_device;
    private BaseLoadingView mLoading;
    private String mTvName;
    private TextView mTvTitle;

    /**
     * Public and static so code outside this fragment can post results to it. It is rebuilt in
     * each onCreate and set to null in onDestroy, which is why every use here checks it for null
     * first.
     */
    public static Handler mHandler;
    /**
     * Values for the no-wake switch, both in the command sent to the box and in pushed status: 1
     * turns the switch on and 2 turns it off.
     */
    private int stateOpen = 1;
    private int stateClose = 2;
    private ImageView mCompanionNoWakeSwitch;
    /**
     * mStatus holds the state the box last reported. mBOpen holds what the switch shows, which can
     * run ahead of the box while a toggle waits for confirmation.
     */
    private boolean mStatus = false;
    private boolean mBOpen = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initHandler();
        // Paired with the unregister in onDestroy; while registered, status pushes reach
        // onPlayStatus.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void initView(View view, Bundle bundle) {
        mActivity = (TvCompanionActivity) getActivity();
        // A name given earlier through setTvName takes priority over the bundle title. setTvName
        // stores that name untrimmed when the view is not yet built, so the trimming below also
        // covers it.
        if(mTvName == null){
            mTvName = bundle.getString("title");
        }

        mTvTitle = view.findViewById(R.id.tv_title);
        // Everything from the first "DMR" on is cut, then trailing spaces are removed, so "Living
        // Room DMR 2" becomes "Living Room " and then "Living Room". A name without "DMR" is shown
        // unchanged.
        if(mTvName.indexOf("DMR") != -1){
            mTvName = mTvName.substring(0,mTvName.indexOf("DMR"));
            while(mTvName.endsWith(" ")){
                mTvName = mTvName.substring(0,mTvName.length()-1);
            }
        }
        mTvTitle.setText(mTvName);

        // 屏蔽“不需要唤醒词，直接对话”开关
        (view.findViewById(R.id.layout_nowake)).setVisibility(View.GONE);
        mCompanionNoWakeSwitch = view.findViewById(R.id.companion_nowake_switch);
        mCompanionNoWakeSwitch.setOnClickListener(this);
        SmartHomeMgrJhl.getInstance(getActivity()).getSoundBoxVersion();

        mLoading = view.findViewById(R.id.loading);

        (view.findViewById(R.id.btn_back)).setOnClickListener(this);
        btn_device = view.findViewById(R.id.btn_right);
        // An empty device IP from the activity means no TV is selected, which the "no" icon shows.
        if(TvCompanionActivity.getCurrentDeviceIp().equals("")){
            btn_device.setImageResource(R.drawable.ic_tv_no_72x72);
        }else{
            btn_device.setImageResource(R.drawable.ic_tv_yes_72x72);
        }
        btn_device.setVisibility(View.VISIBLE);
        //关闭coolplay按钮
        btn_close_tvcompanion = view.findViewById(R.id.btn_close_tvcompanion);
        btn_close_tvcompanion.setOnClickListener(this);
        btn_device.setOnClickListener(this);

        // Sets the switch from the last status the manager holds, so it matches the box when the
        // screen opens instead of waiting for a push.
        parseDevStatus(SmartHomeMgrJhl.getInstance(getActivity()).getStatusLast());
    }

    private void initHandler(){
        // The no-argument Handler binds to the looper of the thread running onCreate, the main
        // thread, so handleMessage may touch views directly.
        mHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                Logger.i(TAG, "msg" + String.valueOf(msg.what));
                switch (msg.what){
                    case Config.CLOSESUCCESS:
                        // coolplay 已关闭
                        btn_close_tvcompanion.setText(R.string.btn_text_close_tvcompanion);
                        btn_close_tvcompanion.setClickable(true);
                        // A successful close hands over to the open screen, while a failure only
                        // re-enables the button so the user can retry.
                        mActivity.switchFragment(Config.FRAGMENT_OPEN, true, getString(R.string.title_open_tvcompanion));
                        break;
                    case Config.SENDCMDFAIL:
                        // 连接电视失败
                        btn_close_tvcompanion.setText(R.string.btn_text_close_tvcompanion);
                        btn_close_tvcompanion.setClickable(true);
                        break;
                    // Fired 5 s after a status push that disagreed with a pending toggle; it
                    // applies the state the box reported.
                    case Config.CHANGE_TV_COMPAMION_CONTINUES_SWITCH:
                        setStatus(mStatus);
                        break;
                    // No matching push arrived within 20 s, so the switch falls back to the box's
                    // last reported state and the optimistic flip is undone.
                    case Config.ACTION_TIME_OUT:
                        // 等待超时
                        setStatus(mStatus);
                        ToastUtil.showToast(mActivity, "开启连续对话出错了，请稍后再试吧\u301c");
                        mLoading.setVisibility(View.INVISIBLE);
                        break;
                    default:
                        break;
                }
            }
        };
    }

    @Override
    protected void onViewClick(int id) {
        switch (id){
            case R.id.btn_back:
                // Popping the back stack and then finishing the activity leaves the whole
                // companion flow, not just this screen.
                getFragmentManager().popBackStack();
                mActivity.finish();
                break;
            case R.id.btn_right:
                TVDeviceSearchFragment.setPreFragment(Config.FRAGMENT_CLOSE);
                mActivity.switchFragment(Config.FRAGMENT_SEARCH, false, "");
                break;
            case R.id.btn_close_tvcompanion:
                // The activity handler may be null, so it is rebuilt before posting.
                // SENDSET_TVCOMPNION with arg1 0 asks for close. This fragment's handler re-enables
                // the button on CLOSESUCCESS (closed) or SENDCMDFAIL (failed).
                if (TvCompanionActivity.mHandler == null) {
                    ((TvCompanionActivity)getActivity()).initHandler();
                }
                Message msg = new Message();
                msg.what = Config.SENDSET_TVCOMPNION;
                msg.arg1 = 0;
                TvCompanionActivity.mHandler.sendMessage(msg);
                btn_close_tvcompanion.setText(R.string.btn_text_closing);
                btn_close_tvcompanion.setClickable(false);
                break;
            case R.id.companion_nowake_switch:
                // Online status is checked first, then local network availability; if either
                // fails, a toast is shown and no command is sent.
                if (!SmartHomeMgrJhl.getInstance(getActivity()).isOnline) {
                    ToastUtil.showToast(getActivity(), R.string.offline);
                    return;
                }
                if(SmartHomeMgrJhl.getInstance(mActivity).isNetAvaliable()){
                    mLoading.setVisibility(View.VISIBLE);
                    Observable.create(new ObservableOnSubscribe<Boolean>() {
                        @Override
                        public void subscribe(ObservableEmitter<Boolean> emitter) {
                            // The command asks for the opposite of what the switch shows: with
                            // mBOpen true it sends stateClose (2), otherwise stateOpen (1).
                            CtrCmd ctrCmd = new CtrCmd(CtrCmd.CTR_CMD_ID.NOTIF_CHANGE, CtrCmd.CONTENT_DETAIL.NOTIFY_TVCOMPANION_NO_WAKEUP_CHANGE, mBOpen ? stateClose : stateOpen);
                            // This runs on an IO scheduler thread; the Boolean result is handed to
                            // accept on the main thread, where views can be updated.
                            Boolean result = SmartHomeMgrJhl.getInstance(getActivity()).sendLogicCTLCmdToSoundBox(ctrCmd);
                            Logger.i(TAG," 开启连续对话命令：" + result);
                            emitter.onNext(result);
                            emitter.onComplete();
                        }
                    }).subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Consumer<Boolean>() {
                                @Override
                                public void accept(Boolean result) throws Exception {
                                    // On success the switch flips before the box confirms. Loading
                                    // stays visible until a matching status push arrives or
                                    // ACTION_TIME_OUT fires after 20 s. Only one ACTION_TIME_OUT is
                                    // queued at a time.
                                    if (result) {
                                        mBOpen = !mBOpen;
                                        setStatus(mBOpen);
                                        if(mHandler!=null&&!mHandler.hasMessages(Config.ACTION_TIME_OUT)){
                                            mHandler.sendEmptyMessageDelayed(Config.ACTION_TIME_OUT, 20000L);
                                        }
                                    } else {
                                        // When the send fails, the switch and mBOpen stay as they
                                        // were and loading is hidden at once.
                                        ToastUtil.showToast(mActivity, "开启连续对话出错了，请稍后再试吧\u301c");
                                        mLoading.setVisibility(View.INVISIBLE);
                                    }
                                }
                            });
                    }else{
                        ToastUtil.showToast(mActivity, "您的网络未连接，无法开启连续对话");
                    }




                break;
            default:
                break;
        }

    }

    @Override
    protected int getLayoutID() {
        return R.layout.fragment_close_tvcompanion;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing every queued message drops any pending timeout or delayed switch update.
        // Nulling the static field then makes the null checks in this class skip posting.
        if (mHandler != null) mHandler.removeCallbacksAndMessages(null);
        mHandler = null;
        EventBus.getDefault().unregister(this);
    }

    /**
     * Before initView, only the raw name is stored. Once the title view exists, the name is
     * trimmed the same way as in initView and shown at once.
     */
    public void setTvName(String tvName){
        mTvName = tvName;
        if(mTvTitle != null){
            if(mTvName.indexOf("DMR") != -1){
                mTvName = mTvName.substring(0,mTvName.indexOf("DMR"));
                while(mTvName.endsWith(" ")){
                    mTvName = mTvName.substring(0,mTvName.length()-1);
                }
            }
            mTvTitle.setText(mTvName);
        }
    }

    /**
     * 处理音箱推送的设备状态消息
     * @param message
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPlayStatus(PushMessage message){
        // Pushes are acted on only for sound box versions at or above ver_migu_baby, and only when
        // the content is a DevStatusMsg; anything else is ignored.
        int version = SmartHomeMgrJhl.getInstance(getActivity()).getSoundBoxVersion();
        if(version >=VersionConstants.ver_migu_baby) {
            BaseContentMessage msg = message.getContentMessage();
            if(msg instanceof DevStatusMsg){
                parseDevStatus((DevStatusMsg)msg);
            }
        }
    }

    private void parseDevStatus(DevStatusMsg msg){
        // A value other than 1 or 2 leaves mStatus unchanged, and the code below then runs with
        // that earlier value.
        int status = msg.getStatusValue(CtrCmd.CONTENT_DETAIL.NOTIFY_TVCOMPANION_NO_WAKEUP_CHANGE);
        if(status == stateClose){
            mStatus = false;
        }else if(status == stateOpen){
            mStatus = true;
        }
        // With no toggle pending, the switch follows the box. While one is pending, a disagreeing
        // status waits 5 s (CHANGE_TV_COMPAMION_CONTINUES_SWITCH) before it is applied. A matching
        // status confirms the toggle and hides loading.
        if(mLoading.getVisibility()!= View.VISIBLE){
            setStatus(mStatus);
        }else{
            if(mStatus != mBOpen){
                // Only one delayed update is queued at a time, so further disagreeing pushes
                // neither add another nor restart the 5 s.
                if(mHandler != null && !mHandler.hasMessages(Config.CHANGE_TV_COMPAMION_CONTINUES_SWITCH)){
                    Logger.d("BluetoothFragment"," setStatus delay >>>>> ");
                    mHandler.sendEmptyMessageDelayed(Config.CHANGE_TV_COMPAMION_CONTINUES_SWITCH, 5000L);
                }
            }else{
                setStatus(mStatus);
                // Confirmation cancels the 20 s timeout, so its error toast and fallback do not
                // follow.
                if (mHandler != null) mHandler.removeMessages(Config.ACTION_TIME_OUT);
                mLoading.setVisibility(View.INVISIBLE);
            }
        }
    }

    private void setStatus(boolean st){
        // A queued CHANGE_TV_COMPAMION_CONTINUES_SWITCH is dropped because the switch is being set
        // directly now.
        if (mHandler != null && mHandler.hasMessages(Config.CHANGE_TV_COMPAMION_CONTINUES_SWITCH)) mHandler.removeMessages(Config.CHANGE_TV_COMPAMION_CONTINUES_SWITCH);
        // Besides the icon, setStatus also overwrites mBOpen, so every path that sets the switch,
        // including the timeout fallback, keeps mBOpen equal to what is shown.
        if(st){
            mCompanionNoWakeSwitch.setImageResource(R.drawable.switch_on);
            mBOpen = true;
        }else{
            mCompanionNoWakeSwitch.setImageResource(R.drawable.switch_off);
            mBOpen = false;
        }
    }

}
