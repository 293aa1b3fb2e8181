/*
 * Drives the settings tab of the home page. It binds rows for the account, the speaker, the
 * network and baby features, and app actions. It shows or hides those rows by the speaker's
 * firmware version and opens the matching activity on tap. Data arrives from a presenter (created
 * in onViewCreatedBaseFragment and handed back through setPresenter), from EventBus push messages,
 * and from network and BabyInfo callbacks; each path ends in a show* method that updates the
 * views. onResume either refreshes directly through onLazyLoad or first re-fetches speaker info on
 * a background thread. didEixtSuccess is the shared sign-out path.
 */
package com.ms.smartsoundbox.setting;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.zalmevik.hiphone.webappbase.BaseAppManage;
import com.zalmevik.hiphone.webappbase.util.BaseApiImpl;
import com.zalmevik.hitv.hicloud.bean.account.CustomerInfo;
import com.zalmevik.ms.fly2tv.Fly2tvApplication;
import com.zalmevik.ms.fly2tv.account.SignonManager;
import com.zalmevik.upgrade.SelfUpgrader;
import com.zalmevik.upgrade.UpgradeEventHandler;
import com.jaeger.library.StatusBarUtil;
import com.ms.smartsoundbox.BaseLasyLoadFragment;
import com.ms.smartsoundbox.R;
import com.ms.smartsoundbox.SkillList.GlideCircleTransform;
import com.ms.smartsoundbox.SmartBoxApplication;
import com.ms.smartsoundbox.VersionConstants;
import com.ms.smartsoundbox.constant.PreferencesKey;
import com.ms.smartsoundbox.baby.BabyActivity;
import com.ms.smartsoundbox.baby.BabyInfo;
import com.ms.smartsoundbox.clock.version_original.ClockActivity;
import com.ms.smartsoundbox.clock.version_type.ClockTypeActivity;
import com.ms.smartsoundbox.cloud.SmartHomeMgrJhl;
import com.ms.smartsoundbox.cloud.aiotmgr.AiotDataModel.AiotDevice;
import com.ms.smartsoundbox.cloud.aiotmgr.AiotMgr;
import com.ms.smartsoundbox.cloud.data.CtrCmd;
import com.ms.smartsoundbox.cloud.data.PushMessage;
import com.ms.smartsoundbox.cloud.data.SoundboxStatus;
import com.ms.smartsoundbox.cloud.data.content.BaseContentMessage;
import com.ms.smartsoundbox.cloud.data.content.DevStatusMsg;
import com.ms.smartsoundbox.cloud.data.content.WifiStateMsg;
import com.ms.smartsoundbox.cloud.pushmessage.RemoteService;
import com.ms.smartsoundbox.collect.CollectActivity;
import com.ms.smartsoundbox.constant.PublicValue;
import com.ms.smartsoundbox.habit.HabitActivity;
import com.ms.smartsoundbox.homepage.HomaPageActivity;
import com.ms.smartsoundbox.music.QQAccountManager;
import com.ms.smartsoundbox.network.msg.ErrorAuthMsg;
import com.ms.smartsoundbox.play.PlayInfoUtils;
import com.ms.smartsoundbox.sessionlog.SessionLogActivity;
import com.ms.smartsoundbox.setting.childMode.ChildModeActivity;
import com.ms.smartsoundbox.setting.night.NightModeActivity;
import com.ms.smartsoundbox.setting.nowakeup.NoWakeupSettingActivity;
import com.ms.smartsoundbox.setting.qq.QQAccountInfoActivity;
import com.ms.smartsoundbox.smarthome.aiotjhk.SmartHomeMgrJhk;
import com.ms.smartsoundbox.smarthome.aiotjhk.reply.data.Devices;
import com.ms.smartsoundbox.soudboxsetup.SetupSoundboxActivity;
import com.ms.smartsoundbox.soundbox.SoundBoxActivity;
import com.ms.smartsoundbox.threadpool.ThreadPoolFactory;
import com.ms.smartsoundbox.tvcompanion.TvCompanionActivity;
import com.ms.smartsoundbox.utils.Config;
import com.ms.smartsoundbox.utils.GlideUtils;
import com.ms.smartsoundbox.utils.LogReportManager;
import com.ms.smartsoundbox.utils.Logger;
import com.ms.smartsoundbox.utils.SharePreferencesUtil;
import com.ms.smartsoundbox.voicememo.VoiceMemoActivity;
import com.ms.smartsoundbox.web.WebViewActivity;
import com.ms.smartsoundbox.welcome.WelcomeActivity;
import com.ms.smartsoundbox.widget.Dialog;
import com.ms.smartsoundbox.widget.NetReceiver;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the view of SettingFragmentContract, a click listener for every row, a network callback
 * and a BabyInfo change listener. All four roles end in view updates or navigation from this one
 * object.
 */
public class SettingFragment extends BaseLasyLoadFragment implements View.OnClickListener, SettingFragmentContract.View, NetReceiver.NetCallBack, BabyInfo.ChangeListener {


        private String TAG = SettingFragment.class.getSimpleName();
        private View viewContent;
        private TextView tv_version;
        //用户信息模块
        private ImageView mRiv_header;

        private TextView mTv_soundbox;
        private View mLayoutSoundBoxHas;
        private View mLayoutSoundBoxNo;
        private TextView mTv_user_name;
        //网络模块
        private ImageView mIv_wifi;
        private TextView mTvWifi;
        private ImageView mPicSoundBox;
        private TextView mTvWifiName;
        //宝贝信息
        private LinearLayout mLayoutBabyInfo;
        //宝贝习惯
        private LinearLayout mLayoutBabyHabit;
        //昵称
        private TextView mTvBabyName;
        /**
         * Host activity, cast once in onCreate. Hosting this fragment in any other activity throws
         * ClassCastException there. It is also read after detach, in didEixtSuccess and the
         * status-bar calls.
         */
        private HomaPageActivity mActivity;
        //儿童模式
        private LinearLayout mLayoutChildMode;
        private View mViewBaby;
        private LinearLayout layout_wifi_blooth;
        private ImageView mIv_bluetooth;
        private TextView mTvBluetooth;
        private TextView mTvBluetoothName;
        //TvCompaion no wakeup 设置
        private LinearLayout mLayoutTvCompNoWakeUp;
        private TextView mTvComNoWakUpState;
        /**
         * Stays null until the presenter calls setPresenter from its constructor, so nothing here
         * may touch it before onViewCreatedBaseFragment runs.
         */
        private SettingFragmentContract.Presenter mPresenter;
        private View mQQInfo;
        private LinearLayout mLayoutNightMode;

        /**
         * Optional label for the connected state; showWifiStatus() prefers it over the generic
         * text whenever it is non-null and non-empty.
         */
        private String mWifiName = null;

        /**
         * Last online state pushed to showWifiStatus(boolean); it is cached so that the
         * no-argument overload can redraw without a new status value.
         */
        private Boolean isOnline = false;

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // getActivity() is non-null here because onCreate runs after attach.
            mActivity = (HomaPageActivity)getActivity();
            EventBus.getDefault().register(this);
            BabyInfo.getInstance().addChangeListener(this);
        }

        @Override
        protected int getLayoutId() {
            return R.layout.fragment_setting;
        }




    @Override
    protected void onViewCreatedBaseFragment(View view, Bundle savedInstanceState) {
        viewContent = view;

            //用户信息模块
            mRiv_header = view.findViewById(R.id.riv_user_header);
            mRiv_header.setOnClickListener(this);
            mTv_user_name = view.findViewById(R.id.tv_user_name);
            //小聚音箱
            view.findViewById(R.id.layout_soundbox).setOnClickListener(this);
            mLayoutSoundBoxHas = view.findViewById(R.id.layout_soundbox_has);
            mLayoutSoundBoxNo = view.findViewById(R.id.layout_soundbox_no);
            mTv_soundbox = view.findViewById(R.id.tv_soundbox);
            //wifi
            view.findViewById(R.id.layout_wifi).setOnClickListener(this);
            mIv_wifi = view.findViewById(R.id.iv_wifi);
            mTvWifi = view.findViewById(R.id.tv_wifi);
            mTvWifiName =view.findViewById(R.id.tv_wifi_name);
            mPicSoundBox = view.findViewById(R.id.pic_soundbox);
            // Starts dimmed to 0.3, the same alpha showWifiStatus() uses for offline, so the
            // speaker picture looks offline until a status arrives.
            mPicSoundBox.setAlpha(0.3f);
            //宝贝信息
            mLayoutBabyInfo =view.findViewById(R.id.layout_baby_info);
            mLayoutBabyHabit = view.findViewById(R.id.layout_baby_habit);
            mLayoutChildMode = view.findViewById(R.id.layout_child_mode);
            mLayoutBabyInfo.setOnClickListener(this);
            mLayoutBabyHabit.setOnClickListener(this);
            mLayoutChildMode.setOnClickListener(this);
            mTvBabyName = view.findViewById(R.id.tv_baby_name);
            mViewBaby = view.findViewById(R.id.view_baby);
            //电视伴侣
            view.findViewById(R.id.layout_tv_action).setOnClickListener(this);
            //闹钟
            view.findViewById(R.id.layout_clock).setOnClickListener(this);
            //喜欢的和收藏
            view.findViewById(R.id.layout_collect).setOnClickListener(this);
            //语音备忘录
            view.findViewById(R.id.layout_voice_memo).setOnClickListener(this);
            //会话日志
            view.findViewById(R.id.layout_session_log).setOnClickListener(this);
            //夜间模式
            mLayoutNightMode = view.findViewById(R.id.layout_night_mode);
            mLayoutNightMode.setOnClickListener(this);

            //TvCompaion no wakeup
            mLayoutTvCompNoWakeUp = view.findViewById(R.id.no_wakeup_call_setting);
            // The no-wakeup row is shown only from firmware ver_migu_baby upward; onLazyLoad does
            // not revisit this row, so its visibility is fixed at view creation.
            int version = SmartHomeMgrJhl.getInstance(getActivity()).getSoundBoxVersion();
            if (version >= VersionConstants.ver_migu_baby) {
                mLayoutTvCompNoWakeUp.setVisibility(View.VISIBLE);
            } else {
                mLayoutTvCompNoWakeUp.setVisibility(View.GONE);
            }
            mLayoutTvCompNoWakeUp.setOnClickListener(this);

            mTvComNoWakUpState = view.findViewById(R.id.switch_state);


            //qq授权账号
            mQQInfo = view.findViewById(R.id.qq_info);
            mQQInfo.setOnClickListener(this);
            // The authorized-account row needs both firmware of at least ver_qq_kukong and a
            // logged-in music account; onLazyLoad repeats this check on each load.
            if (SmartHomeMgrJhl.getInstance(getActivity()).getSoundBoxVersion() >= VersionConstants.ver_qq_kukong) {
                if (QQAccountManager.getInstance(getActivity()).getIsQQMusicLogined()) {
                    mQQInfo.setVisibility(View.VISIBLE);
                } else {
                    mQQInfo.setVisibility(View.GONE);
                }
            } else {
                mQQInfo.setVisibility(View.GONE);
            }

            //蓝牙
            layout_wifi_blooth = viewContent.findViewById(R.id.layout_wifi_blooth);
            view.findViewById(R.id.layout_bluetooth).setOnClickListener(this);
            mTvBluetooth = view.findViewById(R.id.tv_bluetooth);
            mIv_bluetooth = view.findViewById(R.id.iv_bluetooth);
            mTvBluetoothName = view.findViewById(R.id.tv_bluetooth_name);
            //版本更新
            view.findViewById(R.id.layout_check_version_update).setOnClickListener(this);
            tv_version = view.findViewById(R.id.tv_version);
            //建议反馈
            view.findViewById(R.id.layout_feedback).setOnClickListener(this);
            //退出登录
            view.findViewById(R.id.layout_exit).setOnClickListener(this);

            // the presenter registers itself through setPresenter
            new SettingFragmentPresenter(this);

            SmartBoxApplication.getInstance().addNetCallback(this);

            // Must come after tv_version is found above, because showBoxVersion writes into it.
            showAppVersion();
        }

    /**
     * Reads the app's own version name and routes it through showBoxVersion. For example, a
     * version name of 2.1 makes the label read 当前为最新版本 V2.1 (already the latest version).
     */
    private void showAppVersion() {
        String versionName = PublicValue.getInstance().getVersionName(SmartBoxApplication.getAppContext());
        showBoxVersion(versionName);
    }

    @Override
        protected void onLazyLoad() {
            int version = SmartHomeMgrJhl.getInstance(mActivity).getSoundBoxVersion();

            if( version >= VersionConstants.ver_qq_kukong){
                if(mQQInfo != null && QQAccountManager.getInstance(getActivity()).getIsQQMusicLogined()){
                    mQQInfo.setVisibility(View.VISIBLE);
                }else{
                    mQQInfo.setVisibility(View.GONE);
                }
            }else{
                mQQInfo.setVisibility(View.GONE);
            }
            // Child mode shows for versions strictly between ver_migu_baby and ver_qq_kukong, or
            // at ver_qq_002 and above. The clock entry in onClick uses the same rule to pick
            // ClockTypeActivity.
            if ((version > VersionConstants.ver_migu_baby && version < VersionConstants.ver_qq_kukong)
                    || version >= VersionConstants.ver_qq_002) {
                mLayoutChildMode.setVisibility(View.VISIBLE);
            } else {
                mLayoutChildMode.setVisibility(View.GONE);
            }
            // Baby info, habit and night mode hide below ver_migu_baby and at exactly
            // ver_qq_kukong. Any version above ver_qq_kukong shows them again.
            if (version < VersionConstants.ver_migu_baby || version == VersionConstants.ver_qq_kukong) {
                mLayoutBabyInfo.setVisibility(View.GONE);
                mLayoutBabyHabit.setVisibility(View.GONE);
                mLayoutNightMode.setVisibility(View.GONE);
            } else {
                mLayoutBabyInfo.setVisibility(View.VISIBLE);
                mLayoutBabyHabit.setVisibility(View.VISIBLE);
                mLayoutNightMode.setVisibility(View.VISIBLE);
            }
            // view_baby is hidden only when both the habit row and the child-mode row are gone.
            // This check must run after the two blocks above have set their visibility.
            if(mLayoutBabyHabit.getVisibility() == View.GONE && mLayoutChildMode.getVisibility() == View.GONE){
                mViewBaby.setVisibility(View.GONE);
            }else {
                mViewBaby.setVisibility(View.VISIBLE);
            }
            // An unset BabyInfo clears the name field instead of leaving text from an earlier
            // load.
            if (!BabyInfo.getInstance().isNull()) {
                mTvBabyName.setText(BabyInfo.getInstance().getName());
            } else {
                mTvBabyName.setText("");
            }

            mPresenter.loadData();
            if(getActivity() != null) {
                // With a bound speaker, box info is requested and the has-speaker and network rows
                // replace the no-speaker prompt; without one, only the prompt shows.
                if (SmartHomeMgrJhl.getInstance(getActivity()).soundboxExist()) {
                    mPresenter.loadBoxInfo(getActivity());
                    layout_wifi_blooth.setVisibility(View.VISIBLE);
                    mLayoutSoundBoxNo.setVisibility(View.GONE);
                    mLayoutSoundBoxHas.setVisibility(View.VISIBLE);
                } else {
                    mLayoutSoundBoxNo.setVisibility(View.VISIBLE);
                    mLayoutSoundBoxHas.setVisibility(View.GONE);
                    layout_wifi_blooth.setVisibility(View.GONE);
                }
            }
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onBindErrorEvent(ErrorAuthMsg msg) {
            if(SignonManager.getInstance().isHisenseAccount() && !SignonManager.getInstance().isLogin()) {
                didEixtSuccess();
            }

        }

        @Override
        public void onResume() {
            super.onResume();
            if( SmartHomeMgrJhl.getInstance(getActivity()).soundboxExist()) {
                if(mPresenter != null)
                    mPresenter.loadBoxInfo(getActivity());
            }
            if(SignonManager.getInstance().isHisenseAccount()) {
                if(!SignonManager.getInstance().isLogin()) {
                    didEixtSuccess();
                    return;
                }
                if( ! SmartHomeMgrJhl.getInstance(mActivity.getApplicationContext()).isNetAvaliable()) {
                    return ;
                }
                // Fetches speaker info on an io thread and hands the Boolean result to the main
                // thread. isAdded is checked on the worker so getActivity() is not dereferenced
                // after detach; in that case false is emitted.
                Observable.create(new ObservableOnSubscribe<Boolean>() {
                    @Override
                    public void subscribe(ObservableEmitter<Boolean> e){
                        Boolean ret = false;
                        if(isAdded()) {
                            ret = AiotMgr.getInstance(getActivity().getApplicationContext()).getSoundBoxInfo();
                        }
                        e.onNext(ret);
                        e.onComplete();
                    }
                }).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Boolean>() {
                            @Override
                            public void accept(Boolean res) throws Exception {
                                // true means the box info was fetched, so the rows are rebuilt. On
                                // false, a still logged-in user has the global box IDs cleared and
                                // is sent to box setup unless they skipped it (as the launcher
                                // honours). A logged-out user is sent out through didEixtSuccess.
                                if(res) {

                                    onLazyLoad();
                                } else {
                                    if( SignonManager.getInstance().isLogin() ) {
                                        SmartBoxApplication.getInstance().setGlobalSoundBoxIDs(null);
                                        // The skip flag defaults to false, so a user who never
                                        // chose to skip setup is always sent to it when the fetch
                                        // fails.
                                        if (isAdded() && !SharePreferencesUtil.getBoolean(PreferencesKey.USER_SKIP_SETUP, false)) {
                                            startActivity(new Intent(getActivity(), SetupSoundboxActivity.class));
                                        }
                                    } else {
                                        didEixtSuccess();
                                        return;
                                    }

                                }
                            }
                        });
            } else {
                // Other account types skip the background fetch and reload directly.
                onLazyLoad();
            }


            // setSystemUiVisibility replaces all current UI flags with only the light-status-bar
            // flag, giving dark status icons on the light background. The color is then set with a
            // status-bar alpha of 0.
            mActivity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            StatusBarUtil.setColor(mActivity, getResources().getColor(R.color.background),0);

        }

        @Override
        public void showLoading() {

        }

        @Override
        public void showData(CustomerInfo customerInfo) {
            if (customerInfo == null) return;
            Logger.e(TAG, "用户头像URL:"+customerInfo.getPicUrl());
            GlideUtils.getInstance().glideLoad(getActivity(), customerInfo.getPicUrl(),
                    mRiv_header, new GlideCircleTransform(getActivity()));
            String nickName = customerInfo.getNickName();
            if(nickName!=null && !nickName.isEmpty()) {
                // The pattern needs 11 digits: a 1, then 3 to 9, then nine more digits. Indices 3
                // to 6 become asterisks, so 13000000000 is shown as 130****0000. Any other
                // nickname, including an empty one, is shown as is.
                if (matches("^1[3456789][0-9]\\d{8}$",nickName)){
                    StringBuilder sb = new StringBuilder();
                    Logger.e(TAG, "nickname " + nickName);
                    for (int i = 0 ; i < nickName.length();i++) {
                        if(i>=3 && i<=6) {
                            sb.append("*");
                        }else{
                            sb.append(nickName.charAt(i));
                        }
                    }
                    nickName = sb.toString();
                }
            }
            mTv_user_name.setText(nickName);
        }


        /**
         * Compiles the pattern on every call and requires the whole string to match, not just a
         * substring.
         */
        public static boolean matches(String regex, String string) {
            return Pattern.compile(regex).matcher(string).matches();
        }

        @Override
        public void hideLoading() {
            getActivity();
        }

        @Override
        public void showBluetoothStatus(boolean isOn){
            if ( SmartHomeMgrJhl.getInstance(mActivity).isOnline  && isOn){
                mTvBluetooth.setText("已开启");
                mTvBluetooth.setTextColor(mActivity.getResources().getColor(R.color.text_black));
                mTvBluetoothName.setTextColor(mActivity.getResources().getColor(R.color.text_black));
                mIv_bluetooth.setImageResource(R.drawable.ic_bluetooth_input);
            }else{
                mTvBluetooth.setText("未开启");
                mTvBluetooth.setTextColor(mActivity.getResources().getColor(R.color.text_hint));
                mTvBluetoothName.setTextColor(mActivity.getResources().getColor(R.color.text_hint));
                mIv_bluetooth.setImageResource(R.drawable.ic_bluetooth_no);
            }
        }


        @Override
    public void showTvCompaionStatus(boolean isOn){
        // Like bluetooth, the no-wakeup label reads 开启 (on) only if the speaker is online as well
        // as the flag being set.
        if (SmartHomeMgrJhl.getInstance(mActivity).isOnline && isOn) {
            mTvComNoWakUpState.setText("开启");
        } else {
            mTvComNoWakUpState.setText("关闭");
        }
    }

        @Override
        public void showWifiStatus(boolean isOn) {
            isOnline = isOn;
            showWifiStatus();

        }
    /**
     * Redraws the network row from the cached isOnline. Online shows the cached network name, or
     * 已连接 (connected) when none is set, and restores the picture to full alpha. Offline shows --
     * with hint colors and the picture at 0.3.
     */
    public void showWifiStatus() {
            if( isOnline ){
                if( mWifiName != null && !mWifiName.isEmpty()) {
                    mTvWifi.setText(mWifiName);
                }else {
                    mTvWifi.setText("已连接");
                }
                mPicSoundBox.setAlpha(1.0f);
                mTvWifi.setTextColor(mActivity.getResources().getColor(R.color.text_black));
                mTvWifiName.setTextColor(mActivity.getResources().getColor(R.color.text_black));
                mIv_wifi.setImageResource(R.drawable.ic_wifi_input);
            }else{
                mTvWifi.setText("--");
                mPicSoundBox.setAlpha(0.3f);
                mTvWifi.setTextColor(mActivity.getResources().getColor(R.color.text_hint));
                mTvWifiName.setTextColor(mActivity.getResources().getColor(R.color.text_hint));
                mIv_wifi.setImageResource(R.drawable.ic_wifi_no);
            }
    }
    private void getWifiName() {
        final Devices devices = new Devices();
        devices.partner.id = "1001";
        devices.id = SmartHomeMgrJhl.getInstance(getActivity()).getWifiID();
        final AiotDevice mAiotDevice = new AiotDevice(devices);
        if(mAiotDevice.where == AiotDevice.FROM.JHK){

            ThreadPoolFactory.getPool().execute(new Runnable() {
                @Override
                public void run() {
                    final Devices device = SmartHomeMgrJhk.getInstance(getActivity()).getDeviceDetail(mAiotDevice);
                    if(device == null){
                        return ;
                    }
                    if( getActivity() == null ) {
                        return ;
                    }
                    if ( getActivity().isFinishing() ) {
                        return ;
                    }
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mWifiName = device.gatewayName;
                            showWifiStatus();
                        }
                    });
                }
            });
        }

    }


        //音箱名称
        @Override
        public void showBoxName(String name) {
            mTv_soundbox.setText(name);
        }

        @Override
        public void showBoxVersion(String version) {
            Log.e("Version", "loadBoxInfo: " + version);
            tv_version.setText("当前为最新版本 V" + version);
        }


        @Override
        public void setPresenter(SettingFragmentContract.Presenter presenter) {
            // A null presenter is ignored, so an earlier presenter is never replaced by null.
            if(presenter==null){
                return;
            }
            this.mPresenter = presenter;

        }


        @Override
        public void onClick(View v) {

            if(getActivity() == null) {
                return;
            }
            switch (v.getId()) {
                case R.id.layout_collect:
                    startActivity(new Intent(getActivity(),
                            CollectActivity.class));
                    break;

                case R.id.layout_soundbox://音箱设置
                        // With a bound speaker this opens its settings with title and tag extras;
                        // otherwise it opens setup marked as coming from settings.
                        if( SmartHomeMgrJhl.getInstance(getActivity()).soundboxExist() ) {
                            Intent intent = new Intent(getActivity(), SoundBoxActivity.class);
                            intent.putExtra("title", "小聚音箱").putExtra("tag", "soundbox");
                            startActivity(intent);

                        }else{

                            Intent intent = new Intent(getActivity(), SetupSoundboxActivity.class);
                            intent.putExtra("FROM_WHERE", "setting");
                            startActivity(intent);
                        }
                    break;

                case R.id.layout_wifi:
                    // The network row always opens setup, bound speaker or not, with the same
                    // origin extra as the unbound speaker case.
                    Intent intent = new Intent(getActivity(), SetupSoundboxActivity.class);
                    intent.putExtra("FROM_WHERE", "setting");
                    startActivity(intent);
                    break;
                case R.id.layout_bluetooth://蓝牙设置
                    // Reuses the speaker settings activity; only the tag extra selects its
                    // bluetooth part, and no title extra is passed.
                    Intent intentBlue = new Intent(getActivity(), SoundBoxActivity.class);
                    intentBlue.putExtra("tag", "bluetooth");
                    startActivity(intentBlue);
                    break;
                case R.id.layout_baby_info://宝宝信息
                    startActivity(new Intent(getActivity(),
                            BabyActivity.class));
                    break;
                case R.id.layout_baby_habit://宝宝习惯
                    startActivity(new Intent(getActivity(),
                            HabitActivity.class));
                    break;

                case R.id.layout_child_mode: //儿童模式
                    startActivity(new Intent(getActivity(),
                            ChildModeActivity.class));

                    break;
                case R.id.layout_session_log://会话日志
                    startActivity(new Intent(getActivity(),
                            SessionLogActivity.class));

                    break;
                case R.id.layout_voice_memo://语音备忘录
                    startActivity(new Intent(getActivity(),
                            VoiceMemoActivity.class));

                    break;
                case R.id.layout_clock:
                    // Same version window as the child-mode row in onLazyLoad: inside it the typed
                    // clock screen opens, and every other version gets the plain clock screen.
                    int version = SmartHomeMgrJhl.getInstance(getActivity()).getSoundBoxVersion();
                    if ((version > VersionConstants.ver_migu_baby && version < VersionConstants.ver_qq_kukong)
                            || version >= VersionConstants.ver_qq_002) {
                        startActivity(new Intent(getActivity(), ClockTypeActivity.class));
                    } else {
                        startActivity(new Intent(getActivity(), ClockActivity.class));
                    }
                    break;
                case R.id.layout_night_mode:
                    startActivity(new Intent(getActivity(),
                            NightModeActivity.class));

                    break;
                case R.id.no_wakeup_call_setting:
                    startActivity(new Intent(getActivity(), NoWakeupSettingActivity.class));
                    break;

                case R.id.layout_tv_action://电视伴侣
                    startActivity(new Intent(getActivity(),
                            TvCompanionActivity.class));

                    break;
                case R.id.qq_info:
                    startActivity(new Intent(getActivity(),
                            QQAccountInfoActivity.class));
                    break;
                case R.id.layout_check_version_update://检查版本更新
                    checkUpdateButton();
                    break;
                case R.id.layout_feedback: {//建议反馈
                    // The feedback page address ends in a token query parameter, filled with the
                    // current sign-on token each time the row is tapped.
                    String url = "https://feedback.portal.example/vodapptv/spa/homePage?serverCode=9030&distributeId=2001&token="
                            + Fly2tvApplication.getToken();
                    Intent intent1 = new Intent(getActivity(), WebViewActivity.class);
                    intent1.putExtra("Url", url);
                    intent1.putExtra("useBaseUrl", true);
                    intent1.putExtra("gone back", true);
                    startActivity(intent1);
                }
                    break;

                case R.id.layout_exit:
                    //退出登录
                    new Dialog.Builder2(getActivity())
                            .setBlackText("您确定要退出账号吗 ？")
                            .setButtonRight("确定", new Dialog.ClickListener() {
                                @Override
                                public void onClick(View v) {
                                    PlayInfoUtils.getInstance().clean();
                                    // Other account types sign out, record login status 2 and
                                    // leave through the shared path here. The flagged account type
                                    // only signs out; onResume and onBindErrorEvent send that user
                                    // out once isLogin reports false.
                                    if( !SignonManager.getInstance().isHisenseAccount()) {
                                        SignonManager.getInstance().exit();
                                        BaseAppManage.appManage.setLoginStatus(2);
                                        didEixtSuccess();

                                    } else { //海信账号
                                        Logger.d(TAG,"海信账号");
                                        SignonManager.getInstance().exit();
                                    }

                                }
                            }).show();
                    break;
            }

        }


    /**
     * Leaves for the welcome screen only while attached, but the cleanup after it always runs. It
     * clears the device cache, releases the speaker manager, clears prior music-account info,
     * stops the push service and reports the logout. The cleanup uses the application context so
     * that it still works after detach.
     */
    private void didEixtSuccess() {
        if( getActivity() != null) {
            startActivity(new Intent(getActivity(), WelcomeActivity.class));
            mActivity.finish();
        }
        AiotMgr.getInstance(SmartBoxApplication.getAppContext()).clearCache();
        SmartHomeMgrJhl.getInstance(SmartBoxApplication.getAppContext()).release();
        QQAccountManager.getInstance(getActivity()).clearPreInfo();
        Intent intent = new Intent(SmartBoxApplication.getAppContext(), RemoteService.class);
        SmartBoxApplication.getAppContext().stopService(intent);
        LogReportManager.getInstance().postLogOut();
    }
    /**
         * 检查更新点击
         */
        private void checkUpdateButton() {
            // The upgrader needs a live activity, so a tap after detach does nothing.
            if (getActivity() == null) {
                return;
            }
            SelfUpgrader.upgrade(getActivity(), Fly2tvApplication.getToken(), 1,
                    BaseApiImpl.getAppIcon(), R.string.app_name , null, new UpgradeEventHandler() {
                        @Override
                        protected void finishApp() {
                            Logger.d(TAG, " finish app  !!!");
                            if (HomaPageActivity.mHandler != null) {
                                HomaPageActivity.mHandler.sendEmptyMessage(Config.EXITAPP);
                            }
                        }
                    });
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // Undoes the EventBus, BabyInfo and network-callback registrations made in onCreate
            // and onViewCreatedBaseFragment.
            EventBus.getDefault().unregister(this);
            BabyInfo.getInstance().removeChangeListener(this);
            SmartBoxApplication.getInstance().removeNetCallback(this);
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onPlayStatus(PushMessage msg){
            BaseContentMessage content= msg.getContentMessage();
            if( content instanceof DevStatusMsg)  {
                DevStatusMsg devStatusMsg = (DevStatusMsg) content;
                showWifiStatus( devStatusMsg.getStatusValue(SoundboxStatus.SOUNDBOX_STATUS_ID.box_onlinestatus)==1);
                if(devStatusMsg.getStatusValue(SoundboxStatus.SOUNDBOX_STATUS_ID.bluetooth_mode)!=1) {
                    showBluetoothStatus(false);
                }else{
                    showBluetoothStatus(true);
                }
                showTvCompaionStatus(devStatusMsg.getStatusValue(CtrCmd.CONTENT_DETAIL.NOTIFY_TVCOMPANION_NO_WAKEUP_CHANGE)==1);
            }else if( content instanceof WifiStateMsg) {
                WifiStateMsg m = (WifiStateMsg) content;
                // Network state arrives as a string, so only the exact text 1 counts as online;
                // null or any other value shows offline.
                if ("1".equals(m.getOnlineStats())) {
                    showWifiStatus(true);
                } else{
                    showWifiStatus(false);
                }
            }
        }
        @Override
        public boolean isActive() {
            return false;
        }


    @Override
    public void wifiConnected() {
        if ( getActivity() != null ) {
            mPresenter.loadBoxInfo(getActivity());
        }
    }
    @Override
    public void netDisconnected() {

    }

    @Override
    public void mobileConnected() {
        if ( getActivity() != null ) {
            mPresenter.loadBoxInfo(getActivity());
        }
    }

    @Override
        public void change() {
            if(!isAdded() || isDetached())
                return;
            mTvBabyName.setText(BabyInfo.getInstance().getName());
            return;
        }
    }
