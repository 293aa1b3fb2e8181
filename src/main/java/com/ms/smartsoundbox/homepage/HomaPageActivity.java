/*
 * Hosts the app's home screen and the background chain that tells the sound box which TV it is
 * near. onCreate fetches the tab list on an io thread and fills a FragmentTabHost on the main
 * thread; the activity also builds the static mHandler that every later step posts to. The first
 * pushed online status queues DLNA_FIND_FINISHED 20 seconds later, which reads the TV IP the box
 * reports into mCurrentIp and posts GET_COMPANIONIPRESULT. From there the listed devices are
 * probed for a voice version one at a time through GetVoiceVersion, and sendcmd sends the IP to
 * the box. While the long connection is down, the handler also polls the box's full status every 5
 * seconds and posts it on EventBus.
 */
package com.ms.smartsoundbox.homepage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TabHost;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTabHost;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.zalmevik.hiphone.webappbase.util.BaseApiImpl;
import com.zalmevik.ms.deviceinfo.HisenseDevice;
import com.zalmevik.ms.fly2tv.Fly2tvApplication;
import com.zalmevik.ms.interfaces.HisenseDeviceManager;
import com.zalmevik.multiscreen.dlna.DlnaInterface;
import com.zalmevik.upgrade.SelfUpgrader;
import com.zalmevik.upgrade.UpgradeEventHandler;
import com.ms.smartsoundbox.R;
import com.ms.smartsoundbox.SmartBoxApplication;
import com.ms.smartsoundbox.TVDevice.CallbackDlna;
import com.ms.smartsoundbox.TVDevice.CapacityBean;
import com.ms.smartsoundbox.TVDevice.DeviceUtil;
import com.ms.smartsoundbox.TVDevice.HttpUtil;
import com.ms.smartsoundbox.VersionConstants;
import com.ms.smartsoundbox.baby.BabyInfo;
import com.ms.smartsoundbox.base.BaseActivity;
import com.ms.smartsoundbox.cloud.SmartHomeMgrJhl;
import com.ms.smartsoundbox.cloud.data.CtrCmd;
import com.ms.smartsoundbox.cloud.data.PushMessage;
import com.ms.smartsoundbox.cloud.data.SoundboxStatus;
import com.ms.smartsoundbox.cloud.data.content.BaseContentMessage;
import com.ms.smartsoundbox.cloud.data.content.DevStatusMsg;
import com.ms.smartsoundbox.cloud.data.content.SoundBoxDidUpdateMsg;
import com.ms.smartsoundbox.cloud.longconnect.LongConnManager;
import com.ms.smartsoundbox.cloud.longconnect.WsManager;
import com.ms.smartsoundbox.entity.Home;
import com.ms.smartsoundbox.entity.Tab;
import com.ms.smartsoundbox.music.MusicFragment;
import com.ms.smartsoundbox.play.PlayInfoUtils;
import com.ms.smartsoundbox.receiver.VReceiver;
import com.ms.smartsoundbox.setting.SettingFragment;
import com.ms.smartsoundbox.skill.SkillFragment;
import com.ms.smartsoundbox.smarthome.SmartHomeFragment;
import com.ms.smartsoundbox.smarthome.aiotDevice.SmartHomeAiotFragment;
import com.ms.smartsoundbox.soudboxsetup.softap.GlobalSoundBoxIDs;
import com.ms.smartsoundbox.threadpool.ThreadPoolFactory;
import com.ms.smartsoundbox.utils.Config;
import com.ms.smartsoundbox.utils.DeviceMacUtil;
import com.ms.smartsoundbox.utils.HiCloudSDKWrapper;
import com.ms.smartsoundbox.utils.Logger;
import com.ms.smartsoundbox.widget.LoadingDialog;
import com.ms.smartsoundbox.widget.ToastUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomaPageActivity extends BaseActivity implements View.OnClickListener {
    private static String TAG = "HomaPageActivity";

    /**
     * Static and public, so pool threads, Rx callbacks and the nested GetVoiceVersion class can
     * all post to it; it is null before initHandler and after onDestroy, which is why every send
     * checks it first.
     */
    public static Handler mHandler;
    /**
     * Kept static so onDestroy can unregister the receiver that regeisterNetReceiver registered;
     * it is cleared only after a successful unregister.
     */
    public static VReceiver mNetReceiver;
    private Activity mContext;
    /**
     * Keeps its default of 2 until initTabData meets a subType 3 tab; after that it is the tab's
     * position in mTableItemList, which is also its position in the tab host because tabs are
     * added in list order.
     */
    public static int smartHomeTabIndex = 2; // 智能家居标签页的index

    private CallbackDlna Dlna_Callback = new CallbackDlna();
    private FragmentTabHost fragmentTabHost;
    private View nodataView;
    private int countLoadDeviceInfo;

    public Boolean isFingerTouch = false;
    /**
     * Holds the last parse status the poll posted on EventBus. The poll's pool thread and the
     * ASYNC EventBus thread of onPlayStatus both read and write it.
     */
    private String mParseStatus;
    /**
     * mIndex and mDevice are static because the static GetVoiceVersion task reads them when it
     * runs, not when it is submitted.
     */
    private static int mIndex;
    private static HisenseDevice mDevice;
    private String mVoiceversion = "";
    private static ArrayList<TabItem> mTableItemList;
    /**
     * Either "" (unknown) or the TV IP built by loadBoxIPInfo; device IPs are compared against it
     * to decide which devices to skip.
     */
    private static String mCurrentIp = "";
    /**
     * Set once the first online status is seen, so DLNA_FIND_FINISHED is queued only once per
     * instance.
     */
    private boolean onlineNotify = false;
    public int tabIndex;

    public String tabTitle;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        Logger.d(TAG, "onCreate");
        setContentView(R.layout.activity_homepage);
        BabyInfo.getInstance().cleanInfo();
        countLoadDeviceInfo = 0;

        initMigu();
        nodataView = findViewById(R.id.view_nodata);
        findViewById(R.id.click_refresh).setOnClickListener(this);
        fragmentTabHost = findViewById(android.R.id.tabhost);

        // Returns at once; the tabs are built later on the main thread when the request completes,
        // or the no-data view is shown.
        getinitData();
        // The handler has to exist before CHECK_UPDATE is posted. Otherwise mHandler is still null on
        // first launch, or still left over from an earlier instance.
        initHandler();
        if (mHandler != null)
            mHandler.sendEmptyMessage(Config.CHECK_UPDATE);
        // Both flags are reset per instance, so a new home page re-sends the TV IP and re-arms the
        // one-time DLNA_FIND_FINISHED.
        onlineNotify = false;
        isSendIpCmd = false;
        // Starts the device manager and the connectivity receiver; onDestroy undoes both.
        initTVDevice();
        SmartHomeMgrJhl.getInstance(getApplicationContext()).sendHomeIdToJHL(null);
    }

    /**
     * migu音乐 初始化
     */
    private void initMigu() {
        GlobalSoundBoxIDs soundBoxIDs = SmartBoxApplication.getInstance().getGlobalSoundBoxIDs(); // 全局变量的音箱ID值
        String WifiID = null;
        // WifiID stays null when no global sound box IDs exist, and initMigu is still called with
        // that null.
        if (soundBoxIDs != null) {
            WifiID = soundBoxIDs.getWifiid();
        }
        // Initialization runs only while DeviceMacUtil reports the SDK as not initialized, so
        // later home pages in the same process skip it.
        if (!DeviceMacUtil.getInstance().isMiguSDKInit()) {
            DeviceMacUtil.getInstance().initMigu(WifiID, false);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A missing TAB_INDEX extra selects tab 0. TAB_INDEX is a position; onTabChanged keeps
        // tabIndex as the tab's id.
        fragmentTabHost.setCurrentTab(intent.getIntExtra("TAB_INDEX", 0));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so returning to the page starts or stops the 5 second status poll
        // to match the current long-connection state.
        checkPushConnectState();
    }

    /**
     * 每次回到主页时，如果已经建立了长连接，不需要主动去拉取状态事件，如果没有建立长连接，则要每隔5秒种去获取一次。
     */
    private void checkPushConnectState() {
        int state = LongConnManager.getInstance().getState();
        if (state == WsManager.CONNECTED) {
            Logger.d(TAG, ">>>> connected stop auto get state <<<<<");
            if (mHandler != null && mHandler.hasMessages(Config.PUSH_CHANNEL_NOT_ACTIVE)) {
                mHandler.removeMessages(Config.PUSH_CHANNEL_NOT_ACTIVE);
            }
        } else {
            Logger.d(TAG, "no connect, start auto get state ==============>");
            if (mHandler != null) {
                // Any pending poll is removed before a new one is posted, so at most one is
                // queued. For example, two resumes 3 seconds apart leave one poll due 5 seconds
                // after the second.
                if (mHandler.hasMessages(Config.PUSH_CHANNEL_NOT_ACTIVE)) {
                    mHandler.removeMessages(Config.PUSH_CHANNEL_NOT_ACTIVE);
                }
                mHandler.sendEmptyMessageDelayed(Config.PUSH_CHANNEL_NOT_ACTIVE, 5000L);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * 获取网络资源接口
     */
    private void getinitData() {
        // Also runs from the refresh button through onClick, so the no-data view is hidden again
        // before each retry.
        nodataView.setVisibility(View.INVISIBLE);
        LoadingDialog.show(mContext, "正在加载音乐资源...");
        Observable.create(new ObservableOnSubscribe<Home>() {
            @Override
            public void subscribe(ObservableEmitter<Home> emitter) throws Exception {
                // Runs on an io thread; an exception thrown by getMainPage ends the stream and
                // reaches the error consumer below.
                HashMap<String, String> keyvalues = HiCloudSDKWrapper.setPublic();
                keyvalues.put("typeName", "aibox");
                String mainpageData = HiCloudSDKWrapper.getVoiceBoxService().getMainPage(
                        HiCloudSDKWrapper.DOMAIN_NAME_HOME, false, keyvalues);
                Logger.d(TAG, "主页数据mainpage: " + mainpageData);

                Gson gson = new Gson();
                Home homeData = null;
                // Unparsable JSON becomes an empty Home, so the consumer still gets a value and
                // decides through its own empty check whether to show the failure view.
                try {
                    homeData = gson.fromJson(mainpageData, Home.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    homeData = new Home();
                }
                emitter.onNext(homeData);
                emitter.onComplete();
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Home>() {
                    @Override
                    public void accept(Home tab) throws Exception {
                        List<Tab> tabList = tab.tabLists;
                        if (tabList != null && !tabList.isEmpty()) {
                            // Uses Tab's own ordering, and the sorted order becomes the
                            // left-to-right tab order.
                            Collections.sort(tabList);
                            initTabData(tabList);
                        } else {
                            ToastUtil.showToast(mContext, "资源获取失败，请稍后重试!");
                            LoadingDialog.dismiss();
                            nodataView.setVisibility(View.VISIBLE);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                        ToastUtil.showToast(mContext, "资源获取失败，请稍后重试!");
                        LoadingDialog.dismiss();
                        nodataView.setVisibility(View.VISIBLE);
                    }
                });
    }

    private void initTabData(List<Tab> tabList) {
        // 设置背景
        fragmentTabHost.setBackgroundColor(Color.WHITE);
        // 初始化数据
        if (tabList != null && !tabList.isEmpty()) {
            mTableItemList = new ArrayList<>();
            for (Tab item : tabList) {
                // Only subTypes 1 to 4 make tabs; any other value is skipped. A list of subTypes
                // 1, 2, 5 gives two tabs.
                switch (item.subType) {
                    case 1: //音乐
                        mTableItemList.add(new TabItem(mContext, item.naviLeftIconImage,
                                item.naviFocusIconImage,
                                R.drawable.ic_music_radio, R.drawable.ic_music_radio_focus,
                                item.id, item.name, MusicFragment.class));
                        break;
                    case 2: //技能
                        mTableItemList.add(new TabItem(mContext, item.naviLeftIconImage,
                                item.naviFocusIconImage,
                                R.drawable.ic_skill, R.drawable.ic_skill_focus,
                                item.id, item.name, SkillFragment.class));
                        break;
                    case 4: //我的
                        mTableItemList.add(new TabItem(mContext, item.naviLeftIconImage,
                                item.naviFocusIconImage,
                                R.drawable.ic_personal_center,
                                R.drawable.ic_personal_center_focus,
                                item.id, item.name, SettingFragment.class));
                        break;
                    case 3: //智能家居
                        // aiot模式
                        if (SmartBoxApplication.AIOT_2) {
                            mTableItemList.add(new TabItem(mContext, item.naviLeftIconImage,
                                    item.naviFocusIconImage,
                                    R.drawable.ic_smart_home, R.drawable.ic_smart_home_focus,
                                    item.id, item.name, SmartHomeAiotFragment.class));
                        } else {
                            mTableItemList.add(new TabItem(mContext, item.naviLeftIconImage,
                                    item.naviFocusIconImage,
                                    R.drawable.ic_smart_home, R.drawable.ic_smart_home_focus,
                                    item.id, item.name, SmartHomeFragment.class));

                        }
                        // Taken right after the add, so it is the new item's position. For sorted
                        // subTypes 1, 2, 3 the list size is 3 and the index is 2. The case then
                        // falls through to default, which only breaks.
                        smartHomeTabIndex = mTableItemList.size() - 1;
                    default:
                        break;
                }
            }
            // 初始化导航标签
            initTabHost();
        } else {
            ToastUtil.showToast(mContext, "主页数据异常");
        }
    }

    private void initTabHost() {
        // setup must come before any addTab, and it ties the tab host to the layout's tabcontent
        // container.
        fragmentTabHost.setup(this, getSupportFragmentManager(), android.R.id.tabcontent);
        fragmentTabHost.getTabWidget().setDividerDrawable(null);
        for (int i = 0; i < mTableItemList.size(); i++) {
            TabItem item = mTableItemList.get(i);
            // The tab tag is the item title, and onTabChanged receives that tag to find the item.
            TabHost.TabSpec tabSpec = fragmentTabHost.newTabSpec(item.getTitleString()).setIndicator(item.getView());
            fragmentTabHost.addTab(tabSpec, item.getFragmentClass(), null);
            if (i == 0) {
                item.setChecked(true);
                // tabIndex holds the item's index value here, as onTabChanged does.
                tabIndex = (int) item.getIndex();
                tabTitle = item.getTitleString();
            }
        }

        fragmentTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                // Items are matched by title, so two items with the same title would both be
                // marked checked.
                for (int i = 0; i < mTableItemList.size(); i++) {
                    TabItem tabItem = mTableItemList.get(i);
                    if (tabId.equals(tabItem.getTitleString())) {
                        tabItem.setChecked(true);
                        tabIndex = (int) tabItem.getIndex();
                        tabTitle = tabItem.getTitleString();
                    } else {
                        tabItem.setChecked(false);
                    }
                }
            }
        });
    }

    private void initHandler() {
        // Created on the main thread during onCreate, so handleMessage runs on the main thread
        // even when a pool thread sent the message.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {

                    case Config.EXITAPP: // 关闭页面
                        finish();
                        break;

                    case Config.CHECK_UPDATE: // 自动检查升级
                        checkUpdateAuto();
                        break;
                    case Config.GET_COMPANIONIPRESULT: // 音箱所连电视的ip已获取
                        ArrayList<HisenseDevice> deviceList = Fly2tvApplication.getDeviceList();
                        if (deviceList != null) {
                            int size = deviceList.size();
                            if (size == 0) {
                                return;
                            }
                            boolean isSame = false;
                            for (int i = 0; i < size; i++) {
                                HisenseDevice device = deviceList.get(i);
                                if (device.getIp() != null && device.getIp().equals(mCurrentIp)) {
                                    isSame = true;
                                    break;
                                }
                            }
                            if (!isSame) {
                                HisenseDevice device = deviceList.get(0);
                                GetVoiceVersion(device, 0);
                            }
                        }
                        break;
                    case Config.DLNA_REFRESH_SERVICE: // 刷新dlna服务
                        // No refresh is started without Wi-Fi.
                        if (Fly2tvApplication.isWifiConnect() == false) {
                            Logger.d("DLNA", "ReceiveDLNA_REFRESH_SERVICE,WifiConnect is false return ");
                            return;
                        }
                        Logger.d("DLNA", "Receive DLNA_REFRESH_SERVICE,refreshDlnaService()");
                        // The callback state is set to -1 before the refresh request, so any state
                        // reported afterwards comes from this refresh.
                        CallbackDlna.DlanState = -1;
                        HisenseDeviceManager.getInstance().refreshDlnaService("");
                        break;
                    // Devices are probed one at a time. Each probe ends by posting GET_VOICEVERSION_FINISHED with arg1
                    // set to the probed index. An empty version or one below 21000104 moves to the
                    // next index. The chain stops at the end of the list or at the device whose IP
                    // equals mCurrentIp.
                    case Config.GET_VOICEVERSION_FINISHED: // 语音版本号获取结束
                        // arg1 holds the mIndex the probe task read, so it names the device the
                        // version belongs to.
                        int deviceIndex = msg.arg1;
                        mVoiceversion = Fly2tvApplication.getVoiceVersion();
                        Logger.i(TAG, "device:" + deviceIndex + ":mvoiceversion=" + mVoiceversion);
                        if (mVoiceversion.equals("")) {
                            // 查找列表中第一不同的设备IP
                            if (deviceIndex < Fly2tvApplication.getDeviceList().size() - 1) {
                                HisenseDevice device = Fly2tvApplication.getDeviceList().get(deviceIndex + 1);
                                if (device.getIp() != null && device.getIp().equals(mCurrentIp)) {
                                    Logger.i(TAG, "same  device return " + deviceIndex + 1);
                                    return;
                                }
                                GetVoiceVersion(device, deviceIndex + 1);
                            }
                        } else {
                            // The version string is compared as a number, so "21000103" moves on
                            // to the next device and "21000104" stops the chain.
                            if (Integer.parseInt(mVoiceversion) < 21000104) {
                                // 查找列表中第一不同的设备IP
                                if (deviceIndex < Fly2tvApplication.getDeviceList().size() - 1) {
                                    HisenseDevice device = Fly2tvApplication.getDeviceList().get(deviceIndex + 1);
                                    if (device.getIp() != null && device.getIp().equals(mCurrentIp)) {
                                        Logger.i(TAG, "same  device return " + deviceIndex + 1);
                                        return;
                                    }
                                    GetVoiceVersion(device, deviceIndex + 1);
                                }
                            } else {
                                // mDevice is the device last passed to GetVoiceVersion, which is
                                // the one whose probe produced this version.
                                HisenseDevice device = mDevice;
                                String deviceip = device.getIp();
                                Logger.d(TAG, "deviceip =" + deviceip);
                                // Once a send has succeeded, further finished probes in this
                                // instance send nothing.
                                if (!isSendIpCmd) {
                                    sendcmd(deviceip);
                                }
                            }
                        }
                        break;
                    case Config.DLNA_FIND_FINISHED: // dlna设备查找结束
                        Logger.i(TAG, "receive DLNA_FIND_FINISHED");
                        // The online check runs on a pool thread; loadBoxIPInfo then does its own
                        // io work and returns to the main thread.
                        ThreadPoolFactory.getPool().execute(new Runnable() {
                            @Override
                            public void run() {
                                if (SmartHomeMgrJhl.getInstance(mContext).isSoundBoxOnline()) {
                                    loadBoxIPInfo(mContext);
                                }
                            }
                        });
                        break;
                    // This runs only while the long connection is down. checkPushConnectState at
                    // the end re-arms it, so the sound box is polled every 5 seconds until the
                    // state becomes CONNECTED.
                    case Config.PUSH_CHANNEL_NOT_ACTIVE: // 主动获取音箱状态
                        ThreadPoolFactory.getPool().execute(new Runnable() {
                            @Override
                            public void run() {
                                if (SmartHomeMgrJhl.getInstance(mContext).isOnline) {
                                    // A null full status ends this round. The re-arm below still
                                    // runs, so polling continues.
                                    DevStatusMsg statusMsg = SmartHomeMgrJhl.getInstance(mContext).getSoundboxFullStatus();
                                    if (statusMsg == null) {
                                        // 全量状态为空逻辑
                                        return;
                                    }

                                    String parseStatus = statusMsg.getParseStatus();
                                    Logger.e(TAG, "parseStatus " + parseStatus);
                                    // Repeats are dropped only when both values are non-empty and
                                    // equal. If the last posted status is "A", another "A" is
                                    // skipped and "B" is posted. A null or empty status is always
                                    // posted.
                                    if (mParseStatus != null && !mParseStatus.isEmpty() && parseStatus != null && !parseStatus.isEmpty()) {
                                        if (mParseStatus.equals(parseStatus)) {
                                            // 解析的状态参数已经执行过，不在重复走逻辑
                                            return;
                                        }
                                    }
                                    mParseStatus = parseStatus;
                                    PushMessage message = new PushMessage(statusMsg);
                                    // The message also reaches this activity's own onPlayStatus,
                                    // which then sees the same parse status and keeps
                                    // mParseStatus.
                                    EventBus.getDefault().post(message);
                                }
                            }
                        });
                        // Re-checked after each poll, so the poll stops by itself once the state
                        // reads CONNECTED.
                        checkPushConnectState();
                        break;
                }
            }
        };
    }


    /**
     * mCurrentIp is cleared whenever the status map is empty or either IP value is missing or not
     * positive. GET_COMPANIONIPRESULT is posted in every case, so device matching always follows.
     */
    public void loadBoxIPInfo(Context context) {
        Logger.i(TAG, "loadBoxIPInfo");
        Observable.create(new ObservableOnSubscribe<HashMap<SoundboxStatus.SOUNDBOX_STATUS_ID, Integer>>() {
            @Override
            public void subscribe(ObservableEmitter<HashMap<SoundboxStatus.SOUNDBOX_STATUS_ID, Integer>> emitter) {
                // A null result is replaced by an empty map because RxJava 2 does not allow null
                // in onNext; the consumer then takes the empty branch.
                HashMap<SoundboxStatus.SOUNDBOX_STATUS_ID, Integer> result = SmartHomeMgrJhl
                        .getInstance(context).getSoundboxStatus();
                emitter.onNext(result != null ? result : new HashMap<SoundboxStatus.SOUNDBOX_STATUS_ID, Integer>());
                emitter.onComplete();
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<HashMap<SoundboxStatus.SOUNDBOX_STATUS_ID, Integer>>() {
                    @Override
                    public void accept(HashMap<SoundboxStatus.SOUNDBOX_STATUS_ID, Integer> result) throws Exception {
                        Logger.i(TAG, "loadBoxInfo result=" + result);

                        if (result == null || result.isEmpty()) {
                            mCurrentIp = "";
                        } else {
                            // Both halves are needed. With ip1 and ip2 positive, mCurrentIp
                            // becomes intToString(ip1) + "." + intToString(ip2); if either is
                            // missing or 0 it is "".
                            Integer ip1 = result.get(SoundboxStatus.SOUNDBOX_STATUS_ID.box_connecttv_ip1);
                            Logger.i(TAG, "ip1=" + ip1);
                            if (ip1 == null || ip1 <= 0) {
                                mCurrentIp = "";
                            } else {
                                String ip = DeviceUtil.intToString(ip1);
                                Integer ip2 = result.get(SoundboxStatus.SOUNDBOX_STATUS_ID.box_connecttv_ip2);
                                Logger.i(TAG, "ip2=" + ip2);
                                if (ip2 != null && ip2 > 0) {
                                    ip += "." + DeviceUtil.intToString(ip2);
                                    mCurrentIp = ip;
                                    Logger.i(TAG, "setCurrentDeviceIp ip=" + ip);
                                } else {
                                    mCurrentIp = "";
                                }
                            }
                        }
                        if (mHandler != null) {
                            mHandler.sendEmptyMessage(Config.GET_COMPANIONIPRESULT);
                        }
                    }
                });
    }

    /**
     * Reset in onCreate, written by the send task on a pool thread, and read by the handler on the
     * main thread.
     */
    private boolean isSendIpCmd = false;

    private void sendcmd(String ipaddr) {
        SmartHomeMgrJhl smartHomeMgr = SmartHomeMgrJhl.getInstance(this);
        // Without a sound box or while it is offline nothing is sent and isSendIpCmd stays false,
        // so a later finished probe can try again.
        if (!smartHomeMgr.soundboxExist() || !smartHomeMgr.isOnline) {
            return ;
        }
        int firstPoint = ipaddr.indexOf(".");
        String iptemp = ipaddr.substring(firstPoint + 1);
        Logger.i(TAG, "iptemp=" + iptemp);
        int twiePoint = iptemp.lastIndexOf(".");
        int ip_differ = twiePoint - iptemp.indexOf(".");
        String[] ip = ipaddr.split("\\.");

        // 每段ip前加上长度前缀，拆成两个整数发送
        String ip_before = (firstPoint + 1) + ip[0] + ip[1];
        String ip_next = ip_differ + ip[2] + ip[3];
        Logger.i(TAG, "ip_before=" + ip_before);
        Logger.i(TAG, "ip_next=" + ip_next);

        final List<CtrCmd> ctrCmdList = new ArrayList<>();
        // Both halves go in one list and one call, with IP1 before IP2.
        CtrCmd cmd1 = new CtrCmd(CtrCmd.CTR_CMD_ID.SET_TVDEVICEIP1, Integer.valueOf(ip_before));
        ctrCmdList.add(cmd1);
        CtrCmd cmd2 = new CtrCmd(CtrCmd.CTR_CMD_ID.SET_TVDEVICEIP2, Integer.valueOf(ip_next));
        ctrCmdList.add(cmd2);

        ThreadPoolFactory.getPool().execute(new Runnable() {
            @Override
            public void run() {
                Boolean result = SmartHomeMgrJhl.getInstance(mContext).sendLogicCTLCmdsToSoundBox(ctrCmdList);
                Logger.i(TAG, " 发送ip命令：" + result);
                // isSendIpCmd is set only after a successful send, so a failed send lets a later
                // GET_VOICEVERSION_FINISHED message try again.
                if (result) {
                    isSendIpCmd = true;
                }
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onPlayStatus(PushMessage message) {
        // Runs on an EventBus background thread, so the handler is used to move work back to the
        // main thread.
        BaseContentMessage contentMessage = message.getContentMessage();
        if (contentMessage instanceof DevStatusMsg) {
            DevStatusMsg statusMsg = (DevStatusMsg) contentMessage;
            String parseStatus = statusMsg.getParseStatus();
            // A pushed status that differs from the last polled one clears mParseStatus. For
            // example, if the poll posted "A" and a push brings "B", the next poll that returns
            // "A" is posted again instead of being dropped.
            if (mParseStatus != null && !mParseStatus.isEmpty() && parseStatus != null && !parseStatus.isEmpty()) {
                if (!mParseStatus.equals(parseStatus)) {
                    mParseStatus = null;
                }
            }
            Logger.d(TAG, "home");
            // Every status message is parsed, whether or not mParseStatus changed.
            PlayInfoUtils.getInstance().parseStatus(statusMsg);
            // onlineNotify makes the delayed DLNA_FIND_FINISHED fire once per activity instance. The 20 second
            // delay is measured from the first online report.
            Integer onlineStatus = statusMsg.getStatusValue(SoundboxStatus.SOUNDBOX_STATUS_ID.box_onlinestatus);
            if (onlineStatus == 1) {
                if (!onlineNotify) {
                    Logger.i(TAG, "send message Config.DLNA_FIND_FINISHED");
                    if (mHandler != null) {
                        mHandler.sendEmptyMessageDelayed(Config.DLNA_FIND_FINISHED, 20 * 1000);
                    }
                    onlineNotify = true;
                }
            }
        }
    }

    /**
     * 获取电视设备的语音版本号
     *
     * @param device 要查询的设备
     * @param index  设备在列表中的位置
     */
    public void GetVoiceVersion(HisenseDevice device, int index) {
        // The fields are set before start, and the task reads them only when it runs. A second
        // call before the first task starts therefore makes both tasks probe the second device.
        mDevice = device;
        mIndex = index;
        GetVoiceVersion.start();
    }

    public static class GetVoiceVersion {

        public static void start() {
            // The lock covers only handing the task to the pool; the task itself runs after the
            // block has been left.
            synchronized (DeviceUtil.GetVoiceVersion.class) {
                ThreadPoolFactory.getPool().execute(new Runnable() {
                    @Override
                    public void run() {
                        Gson gson = new Gson();
                        // The version is cleared first so that a failed or unparsable reply is
                        // reported as "". That makes the GET_VOICEVERSION_FINISHED handler move on to the next device.
                        Fly2tvApplication.setVoiceVersion("");
                        if (mDevice == null)
                            return;
                        String device_ip = mDevice.getIp();
                        // The device's port 7778 is queried with a plain HTTP GET built from its
                        // IP.
                        String newurl = "http://" + device_ip + ":7778/..hisharecapacity";
                        Logger.d(TAG, "newurl = " + newurl);

                        try {
                            String response = HttpUtil.httpGet(newurl, null);
                            Logger.d(TAG, "response = " + response);
                            // An empty response, a null bean, a null version or bad JSON all leave
                            // the version at "", which the handler treats as "try the next
                            // device".
                            if ("".equals(response)) {
                                Logger.d(TAG, " cant got result");
                            } else {
                                try {
                                    CapacityBean bean = gson.fromJson(response, CapacityBean.class);
                                    if (bean == null || bean.getVoiceversion() == null) {
                                        Logger.d(TAG, "toBean error");
                                    } else {
                                        Fly2tvApplication.setVoiceVersion(bean.getVoiceversion());
                                        Logger.d(TAG, "getVoiceversion success");
                                    }
                                } catch (JsonSyntaxException e) {
                                    e.printStackTrace();
                                }
                            }
                        } catch (IOException e) {
                            Logger.e(TAG, "checkVoiceSupport failed IOException");
                            e.printStackTrace();
                        } finally {
                            // Once the try has been entered, the finished message is sent whatever
                            // the outcome, so the chain keeps moving; only the early return for a
                            // null mDevice sends nothing.
                            if (mHandler != null) {
                                Message msg = new Message();
                                msg.what = Config.GET_VOICEVERSION_FINISHED;
                                msg.arg1 = mIndex;
                                mHandler.sendMessage(msg);
                            }
                        }
                    }
                });
            }
        }
    }

    private void checkUpdateAuto() {
        // The upgrade helper can close this activity through finishApp.
        SelfUpgrader.upgrade(mContext, Fly2tvApplication.getToken(), 0, BaseApiImpl.getAppIcon(),
                R.string.app_name, null, new UpgradeEventHandler() {

                    @Override
                    protected void finishApp() {
                        Logger.d(TAG, " finish app !!");
                        HomaPageActivity.this.finish();
                    }
                });

    }

    @Override
    protected void onDestroy() {
        // Nulling the handler first makes results from pool threads that are still running, such
        // as the GET_VOICEVERSION_FINISHED from a probe, get dropped instead of delivered.
        mHandler = null;
        // DLNA is stopped and DLNA_STARTED is cleared before the device manager is shut down,
        // reversing initTVDevice.
        HisenseDeviceManager.getInstance().unInitDlnaService();
        Fly2tvApplication.setDLNA_STARTED(false);
        HisenseDeviceManager.getInstance().unInit();
        if (mNetReceiver == null) {
            Logger.i(TAG, "mReceiver is null");
        } else {
            Logger.i(TAG, "unregisterReceiver");
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered; that is logged, and the static reference is then kept.
            try {
                mContext.unregisterReceiver(mNetReceiver);
                mNetReceiver = null;
            } catch (IllegalArgumentException e) {
                Logger.d(TAG, "IllegalArgumentException" + e);
            }
        }
        super.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();
    }

    private void initTVDevice() {
        HisenseDeviceManager.getInstance().init(mContext);
        DlnaInterface.setCallfunc(Dlna_Callback);
        regeisterNetReceiver();
    }

    private void regeisterNetReceiver() {
        Logger.i(TAG, "regeisterReceiver");
        // Listens for CONNECTIVITY_ACTION; each call replaces the static reference with a new
        // receiver.
        mNetReceiver = new VReceiver();
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        mContext.registerReceiver(mNetReceiver, mFilter);
    }

    @Override
    public void onClick(View v) {
        // The only view given this listener here is click_refresh, so any click reloads the home
        // page data.
        getinitData();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // isFingerTouch is true for down, move and cancel events and becomes false only on
        // ACTION_UP.
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            isFingerTouch = false;
        } else {
            isFingerTouch = true;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSoundBoxUpdate(SoundBoxDidUpdateMsg soundBoxDidUpdateMsg) {
        // The toast needs a real increase, an old version that is not ver_blank, and the activity
        // in front. For example, old ver_blank and new 5 shows nothing.
        if (soundBoxDidUpdateMsg.newVersion > soundBoxDidUpdateMsg.oldVersion) {
            if (soundBoxDidUpdateMsg.oldVersion != VersionConstants.ver_blank) {
                // 提示已经升级
                if (isFront) {
                    ToastUtil.showToast(this, "音箱已经更新到最新版本");
                }
            }
        }
    }
}
