/*
 * Keeps the cloud-side record of one paired sound box for the signed-in account: which admin home
 * it sits in, its wifiId and deviceId, its nickname, version, online state and latest status.
 * hasSoundBox and getBindedDeviceList rebuild that record by fetching the home list and each
 * home's bound devices, and any device of the sound-box type re-initialises the shared SoundBox.
 * Status polls, wifi-status checks and push messages update the shared flags, and when the box is
 * online but has not reported init_ok a background thread keeps sending it customer, login and GPS
 * commands. Every network method first needs getInstance to have been given a non-null context,
 * since isNetAvaliable reports no network until then. The calls block the caller: home list
 * fetching alone sleeps 2 s per attempt.
 */
package com.ms.smartsoundbox.cloud;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.Nullable;

import com.zalmevik.ms.fly2tv.account.SignonManager;
import com.zalmevik.smarthome.sdk.bean.global.BaseInfo;
import com.zalmevik.smarthome.sdk.bean.global.HiSDKInfo;
import com.zalmevik.smarthome.sdk.bean.wgapi.BindedCustomerListReply;
import com.zalmevik.smarthome.sdk.bean.wgapi.BindedHomeDeviceListReply;
import com.zalmevik.smarthome.sdk.bean.wgapi.Device;
import com.zalmevik.smarthome.sdk.bean.wgapi.DeviceStatus;
import com.zalmevik.smarthome.sdk.bean.wgapi.DeviceStatusReply;
import com.zalmevik.smarthome.sdk.bean.wgapi.Home;
import com.zalmevik.smarthome.sdk.bean.wgapi.HomeListReply;
import com.zalmevik.smarthome.sdk.bean.wgapi.MsgAndChannelsReplay;
import com.zalmevik.smarthome.sdk.bean.wgapi.SaveHomeInfoReply;
import com.zalmevik.smarthome.sdk.bean.wgapi.WGCustomer;
import com.zalmevik.smarthome.sdk.bean.wgapi.WifiStatusReplay;
import com.zalmevik.smarthome.sdk.service.WgApiService;
import com.hmct.cloud.sdk.bean.account.SignonReplyInfo;
import com.ms.smartsoundbox.SmartBoxApplication;
import com.ms.smartsoundbox.VersionConstants;
import com.ms.smartsoundbox.cloud.data.CtrCmd;
import com.ms.smartsoundbox.cloud.data.DeviceCodeDataList;
import com.ms.smartsoundbox.cloud.data.SoundboxStatus.SOUNDBOX_STATUS_ID;
import com.ms.smartsoundbox.cloud.data.content.DevStatusMsg;
import com.ms.smartsoundbox.cloud.data.content.SoundBoxDidUpdateMsg;
import com.ms.smartsoundbox.cloud.data.content.SoundBoxOnlineStateMsg;
import com.ms.smartsoundbox.cloud.data.content.WifiStateMsg;
import com.ms.smartsoundbox.constant.DeviceTypeCode;
import com.ms.smartsoundbox.network.msg.BaseErrorMsg;
import com.ms.smartsoundbox.network.msg.ErrorAuthMsg;
import com.ms.smartsoundbox.network.msg.ErrorCannotHandleMsg;
import com.ms.smartsoundbox.network.msg.ErrorNetMsg;
import com.ms.smartsoundbox.play.PlayInfoUtils;
import com.ms.smartsoundbox.smarthome.aiot.IOTContentUtilJhl;
import com.ms.smartsoundbox.smarthome.aiot.IOTDataCallBack;
import com.ms.smartsoundbox.smarthome.aiotjhk.SmartHomeMgrJhk;
import com.ms.smartsoundbox.soudboxsetup.ble.msg.EventSBoxGpsProviderMsg;
import com.ms.smartsoundbox.soudboxsetup.softap.GlobalSoundBoxIDs;
import com.ms.smartsoundbox.threadpool.ThreadPoolFactory;
import com.ms.smartsoundbox.utils.CmdUtil;
import com.ms.smartsoundbox.utils.Logger;
import com.ms.smartsoundbox.utils.SharePreferencesUtil;
import com.rich.gson.Gson;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide singleton; some methods are synchronized on the instance while the public Boolean
 * flags are read and written without locking from the caller's thread, the init sender thread and
 * thread-pool tasks.
 */
public class SmartHomeMgrJhl {
    private static final String TAG = "SmartHomeMgrJhl";
    /**
     * Assigned only here, so it is the same object for the manager's whole life; unbinding empties
     * its fields through clearInfo rather than replacing it.
     */
    private SoundBox mSoundBox = new SoundBox();
    /**
     * Maps each fetched home to the whitelisted non-sound-box devices from its latest successful
     * device-list fetch; getHomeToBind reads it and clearInfo empties it.
     */
    private ConcurrentHashMap<Home, List<Device>> mBindedDeviceListMap = new ConcurrentHashMap<>();

    /**
     * Cache of admin homes from getHomeListInternal; getHomeList(false) returns it as is when it
     * is non-empty, and clearInfo empties this same list object in place.
     */
    private List<Home> mHomeList;
    private WgApiService mSmartHomeService;
    public Boolean isOnline = false;
    public Boolean isSoundBoxUpdateing = false;
    public Boolean isTvCompanionModle = false;
    /**
     * Mirrors the box's init_ok status value; while it is false and the box is online, status
     * handling starts sendInitInfoToSounbBox.
     */
    private Boolean isSoundBoxReceivedInitOk = false;
    /**
     * Holds the application context; it stays null until the first getInstance call with a
     * non-null context, and while it is null isNetAvaliable returns false so every network method
     * bails out.
     */
    private WeakReference<Context> mContextRef;

    /**
     * Pause in milliseconds between failed attempts of the init sender thread.
     */
    private static int SEND_INIT_SLEEP_TIME = 5 * 1000;
    /**
     * Static count of sendHomeIdToJHL attempts in the current chain; a call that finds it at 5
     * resets it and stops, so one chain sends at most five times.
     */
    private static int SET_HOME_RETRY_TIME = 0;
    /**
     * Counts retries while no home can be resolved.
     */
    private static int SET_HOME_NULL_RETRY_TIME = 0;

    /**
     * Last error code parsed by checkReplyState; set back to 0 on any successful reply.
     */
    public int mErrorCode = 0;

    /**
     * Local identity of the paired box; the box counts as present only when home, deviceId and
     * wifiId are all non-null.
     */
    private class SoundBox {
        public Home home= null;
        public String deviceId = null;
        public String wifiId = null;


        public SoundBox() {}

        /**
         * The ids are assigned before getSoundBoxVerLocal runs because that method builds its
         * preference keys from the new wifiId.
         */
        public void init(Home home, String WifiId, String deviceId) {
            this.wifiId = WifiId;
            this.deviceId = deviceId;
            this.home = home;
            getSoundBoxVerLocal();
        }

        /**
         * Nearly every public method uses this as its gate, so a single missing field makes the
         * manager behave as if no box is paired.
         */
        public Boolean isNull() {
            if(home ==null || deviceId ==null || wifiId ==null) {
                return true;
            }else {
                return  false;
            }
        }

        /**
         * Clears only the identity; the outer clearInfo resets version, flags, caches and the init
         * sender.
         */
        public void clearInfo() {
            Logger.d("SmartHomeMgrJhl", " clear SoundBox info");

            home = null;
            deviceId = null;
            wifiId = null;
        }
    }

    /**
     * Holder idiom: the instance is built when getInstance first touches this class, and JVM class
     * initialisation makes that creation happen once.
     */
    private static class SingletonHolder {
        private static SmartHomeMgrJhl instance = new SmartHomeMgrJhl();
    }

    /**
     * The service is fetched once here; the context is not known yet and only arrives through
     * getInstance.
     */
    private SmartHomeMgrJhl() {
        mSmartHomeService = CloudUtil.getSmartHomeWGApiService();
        Logger.i(TAG, " init smart home service");
    }

    /**
     * The first non-null context wins and is stored as its application context; later contexts are
     * ignored, and a null context just returns the instance.
     */
    public static SmartHomeMgrJhl getInstance(@Nullable Context context) {
        if(context !=null) {
            if(SingletonHolder.instance.mContextRef ==null) {
                SingletonHolder.instance.mContextRef = new WeakReference<Context>(context.getApplicationContext());
            }
        }
        return SingletonHolder.instance;
    }

    /**
     * Latest parsed status, from a poll or a push message; getStatusLast returns it and clearInfo
     * drops it.
     */
    private DevStatusMsg mMsg;
    private int mSoundBoxVersion;
    private String mSoundBoxVersionDate;

    /**
     * Returned whenever no box exists or the stored version fails the six-digit check.
     */
    private final static int SOUNDBOX_DEFAULT_VER = VersionConstants.ver_blank;

    /**
     * A version counts only if it is non-zero and integer division by 100000 is non-zero, meaning
     * its magnitude is at least 100000: 123456 passes, while 99999 gives 99999 / 100000 = 0 and
     * falls back to the default.
     */
    public int getSoundBoxVersion() {
        if(!soundboxExist()) {
            return SOUNDBOX_DEFAULT_VER;
        }

        int version = (mSoundBoxVersion != 0 && mSoundBoxVersion / 100000 !=0) ? mSoundBoxVersion:SOUNDBOX_DEFAULT_VER;
        Logger.i(TAG, " get version: "+version+" actual: "+mSoundBoxVersion);
        return version;
    }
    /**
     * Called at the end of SoundBox.init, after the new ids are assigned, so the preference key
     * uses the new box's wifiId. Keys are the wifiId string followed by the suffix.
     */
    private void getSoundBoxVerLocal() {

        String wifiID = mSoundBox ==null ? "":mSoundBox.wifiId;
        mSoundBoxVersion = SharePreferencesUtil.getInt(wifiID+"paired_soundbox_version", SOUNDBOX_DEFAULT_VER);
        mSoundBoxVersionDate = SharePreferencesUtil.getString(wifiID+"paired_soundbox_version_date", null);
        // Same validity rule as getSoundBoxVersion, so a stored value such as 5 is replaced by the
        // default on load.
        if(mSoundBoxVersion == 0 || mSoundBoxVersion / 100000 ==0) {
            mSoundBoxVersion = SOUNDBOX_DEFAULT_VER;
        }

    }

    public String getSoundBoxVerionDate() {
        return mSoundBoxVersionDate;
    }

    /**
     * Returns null when not signed on; otherwise the reply is returned even when checkReplyState
     * rejects it, so the caller still has to check its status. There is no network check before
     * the call.
     */
    public MsgAndChannelsReplay getPushMgrInitParam() {
        if(SignonManager.getInstance().getSingonInfo() !=null) {
            int customerId = SignonManager.getInstance().getSingonInfo().getCustomerId();
                MsgAndChannelsReplay reply = mSmartHomeService.getMsgAndChannels(customerId, 0L, "");
                checkReplyState(reply, "Get Msg & channels");
                return reply;
        }
        return null;
    }

    /**
     * Local check only, with no network call, unlike hasSoundBox.
     */
    public Boolean soundboxExist() {
        return  mSoundBox ==null?false:!mSoundBox.isNull();
    }

    /**
     * Wipes all cached state and rebuilds it from the cloud: a forced home-list fetch, then a
     * device-list fetch per home, where getBindedDeviceList initialises mSoundBox whenever it
     * meets a sound-box device. If several homes hold one, the last home fetched wins. Without
     * network it returns false and leaves the state untouched.
     */
    public synchronized Boolean hasSoundBox() {
        if(!isNetAvaliable()) return false;
        Logger.i(TAG, " check hasoundbox, clear info first !!");
        clearInfo();
        // Set directly because clearInfo resets the version through updateVersion, which leaves
        // the field unchanged when the default fails its six-digit check.
        mSoundBoxVersion = SOUNDBOX_DEFAULT_VER;
        List<Home> homes = getHomeList(true);

        if (homes != null && homes.size() >= 1) {
            for (Home home : homes) {
                getBindedDeviceList(home);
            }
        }
        Logger.i(TAG, " hasSoudBox:"+mSoundBox.wifiId);
        if(mSoundBox.isNull()) {
            return false;
        }else {
            return true;
        }
    }

    public String getWifiID() {
        if(mSoundBox.isNull()) return null;
        return mSoundBox.wifiId;
    }

    public String getDeviceID() {
        if(mSoundBox.isNull()) return null;
        return mSoundBox.deviceId;
    }

    /**
     * Starts as the built-in name and is replaced by the cloud nickname in getBindedDeviceList or
     * by a successful updateSoundBoxName; clearInfo restores the built-in name.
     */
    private String mDeviceNickName = ORIG_DEVICE_NAME;

    public String getSoundBoxName() {
        if(mSoundBox.isNull()) {
            return "";
        }
        return mDeviceNickName;
    }

    /**
     * The service returns raw JSON here, parsed with Gson into HTTPResponse; checkReplyState is
     * not used, so no error events are posted, and null is returned when offline or when parsing
     * yields no object.
     */
    public HTTPResponse.Response addDevice(int deviceType, int deviceSubCode){
        if(!isNetAvaliable()) {
            Logger.e(TAG, " 网络连接不可用");
            return null;
        }

        String response = mSmartHomeService.addDevice(deviceType, deviceSubCode);
        Logger.d(TAG, "addDevice: "+response);
        HTTPResponse http = new Gson().fromJson(response, HTTPResponse.class);
        HTTPResponse.Response res =null;
        if(http !=null) {
            res = http.getResponse();
        }
        return res;
    }

    /**
     * Same raw-JSON pattern as addDevice: the inner Response is returned, or null when offline or
     * when the parse yields nothing.
     */
    public HTTPResponse.Response uploadRemote(String keyDatas, int remoteId, String wifiID) {
        if(!isNetAvaliable()) {
            Logger.e(TAG, " 网络连接不可用");
            return null;
        }
        String response = mSmartHomeService.uploadRemote(keyDatas, remoteId, wifiID);
        Logger.d(TAG, "addDevice: "+response);
        HTTPResponse http = new Gson().fromJson(response, HTTPResponse.class);
        HTTPResponse.Response res =null;
        if(http !=null) {
            res = http.getResponse();
        }
        return res;
    }


    /**
     * Checks in order: network, home, then, only when the auto-auth flag is set and the other
     * manager is not yet authorised, an authorisation attempt that must succeed. A failed bind
     * carrying error code "232700" triggers updateWifiDevice, but the method still returns false,
     * so the caller must retry the bind itself.
     */
    public Boolean bindInfraedDevice(Home home, String wifiId, String deviceId, String deviceName){
        if(!isNetAvaliable()) {
            Logger.e(TAG, " 网络连接不可用");
            return false;
        }
        if (home == null) {
            Logger.e(TAG, " 家庭为空，无法绑定设备：" + deviceName);
            return false;
        }
        if(SmartBoxApplication.JHL_AUTO_AHTO) {
            if(!SmartHomeMgrJhk.getInstance(mContextRef.get()).isJHLAlreadyAuth) {
                if(!SmartHomeMgrJhk.getInstance(mContextRef.get()).authJHL()) {
                    Logger.e(TAG, "jhl not auth："+deviceName);
                    return false;
                }
            }
        }
        // The bind call needs a home name, so a home without one is sent with the default name.
        String name = home.getHomeName() ==null? DEFAULT_HOME_NAME : home.getHomeName();

        BaseInfo info = mSmartHomeService.createDeviceBind(wifiId, deviceId,  home.getHomeId(), deviceName, name);
        com.ms.smartsoundbox.utils.Logger.i(TAG, " 绑定设备："+deviceName +" wifiId:"+wifiId+" deviceid: "+deviceId +" home: "+home.getHomeId()+" name - "+home.getHomeName());
        Boolean isSuccess = checkReplyState(info, " bind device");
        if(!isSuccess) {
            if(info!=null && info.getErrorInfo() !=null && "232700".equals(info.getErrorInfo().getErrorCode())) {
                updateWifiDevice(wifiId, deviceId);
            }
        }
        return isSuccess;
    }

    /**
     * A homeId of -1 is treated as no home and rejected before any call.
     */
    public Boolean unBindInfraedDevice(long homeId, String wifiId) {
        if(!isNetAvaliable()) {
            Logger.e(TAG, " 网络连接不可用");
            return false;
        }
        if (homeId == -1) {
            Logger.e(TAG, " 家庭为空，无法解绑定设备：" + wifiId);
            return false;
        }
        BaseInfo info = mSmartHomeService.delDeviceFromHome(homeId, wifiId);
        com.ms.smartsoundbox.utils.Logger.i(TAG, " 解除绑定："+wifiId+" result:"+info);
        Boolean isSuccess =  checkReplyState(info, " unbind device");
        if(isSuccess) {
            return true;
        }
        return false;
    }

    private static final String ORIG_DEVICE_NAME = "小聚音箱";

    /**
     * 绑定设备到指定的家庭
     */
    public synchronized boolean bindSoundbox(GlobalSoundBoxIDs mGlobalSoundBoxIDs, Home home) {
        Logger.i(TAG, "bind souncbox >>>>>> "+home);
        if(!isNetAvaliable()) {
            Logger.e(TAG, " 网络连接不可用");
            return false;
        }
        String deviceId = mGlobalSoundBoxIDs.getJhldeviceid();
        String wifiId = mGlobalSoundBoxIDs.getWifiid();
        if (TextUtils.isEmpty(deviceId) || TextUtils.isEmpty(wifiId)) {
            Logger.e(TAG, " null wifiId or deviceId");
            return false;
        }
        if (home == null) {
            Logger.e(TAG, " null home");
            return false;
        }

        String deviceInfo = " deviceId："+deviceId +" wifiId: "+wifiId;

        if (home == null || home.getRoleFlag() != 1) {
            com.ms.smartsoundbox.utils.Logger.i(TAG, " 当前家庭为空, 或非管理员家庭，无法继续绑定");
            return false;
        }

        com.ms.smartsoundbox.utils.Logger.i(TAG, "绑定 "+deviceInfo+" 到家庭："+home.getHomeName()+" homeId: "+home.getHomeId());



        BaseInfo info = mSmartHomeService.createDeviceBind(wifiId, deviceId, home.getHomeId(), mDeviceNickName, home.getHomeName());
        com.ms.smartsoundbox.utils.Logger.i(TAG, "绑定结果："+info);
        boolean success = checkReplyState(info, " bind soundbox");
        if(success) {
            // Reset before sending so the newly bound home gets a full chain of five attempts.
            SET_HOME_RETRY_TIME = 0;
            sendHomeIdToJHL(home);
            // The global ids are stored before init, so getJhkAndUUID later sees a matching wifiId
            // and skips re-deriving them.
            SmartBoxApplication.getInstance().setGlobalSoundBoxIDs(mGlobalSoundBoxIDs);
            mSoundBox.init(home, wifiId, deviceId);
        }else {
            // As in bindInfraedDevice, this error code triggers updateWifiDevice while the bind
            // still reports failure.
            if(info !=null && info.getErrorInfo() !=null ) {
                if("232700".equals(info.getErrorInfo().getErrorCode())) {
                    updateWifiDevice(wifiId, deviceId);
                }
            }
        }
        return success;
    }

    /**
     * 解绑家庭中的音箱设备
     */
    public synchronized boolean unBindSoundBox() {
        Logger.i(TAG, "unbind souncbox >>>>>> ");

        if(!isNetAvaliable()) {
            Logger.e(TAG, " 网络连接不可用");
            return false;
        }

        if (mSoundBox.isNull()) {
            com.ms.smartsoundbox.utils.Logger.i(TAG, " 设备已经解除绑定, 无需再次解绑");
            return true;
        }

        if(mSoundBox.home !=null) {
            BaseInfo info = mSmartHomeService.delDeviceFromHome(mSoundBox.home.getHomeId(), mSoundBox.wifiId);
            com.ms.smartsoundbox.utils.Logger.i(TAG, " 解除绑定："+mSoundBox.wifiId+" homeId:"+mSoundBox.home.getHomeId()+" result:"+info);
            Boolean isSuccess =  checkReplyState(info, " unbind soundbox");
            if(isSuccess) {
                // 清除播放信息
                PlayInfoUtils.getInstance().clean();
                //移除绑定信息

                clearInfo();
                return true;
            }
        }
        return false;
    }

    /**
     * The local nickname changes only after the cloud accepts it; an empty string is passed as the
     * last argument.
     */
    public boolean updateSoundBoxName(String deviceNickName ) {
        if(!isNetAvaliable()) {
            Logger.e(TAG, " 网络连接不可用");
            return false;
        }
        if(mSoundBox.isNull()) {
            return false;
        }
        BaseInfo info = mSmartHomeService.updateDeviceDefineInfo(mSoundBox.wifiId, mSoundBox.deviceId, deviceNickName, "");
        com.ms.smartsoundbox.utils.Logger.i(TAG, " 更新设备信息："+info);
        Boolean isSuccess =  checkReplyState(info, " update soundbox info");
        if(isSuccess) {
            mDeviceNickName = deviceNickName;
        }
        return isSuccess;
    }

    /**
     * 获取当前账号的家庭列表
     *
     * @param isForce
     * @return
     */
    public List<Home> getHomeList(Boolean isForce) {
        if (isForce) {
            mHomeList = getHomeListInternal();
        } else {
            if (mHomeList != null && mHomeList.size() > 0) {
                return mHomeList;
            }
            mHomeList = getHomeListInternal();
        }

        return mHomeList;
    }

    /**
     * Searches only the cached list and never fetches, so it returns null until a home list has
     * been loaded.
     */
    public Home getHomeById(long homeId) {
        if(mHomeList !=null) {
            for (Home home: mHomeList) {
                if(home.getHomeId() == homeId) {
                    return home;
                }
            }
        }
        return null;
    }


    private static final String DEFAULT_HOME_NAME = "小聚的家";
    /**
     * 获取当前账号的家庭列表
     *
     * @return
     */
    public List<Home> getHomeListInternal() {
        List<Home> rtn = new ArrayList<>();

        if(!isNetAvaliable()) {
            Logger.e(TAG, " 网络连接不可用");
            return rtn;
        }

        int tryTime = 0;
        while (rtn.size() == 0 && tryTime < 3) {
            HomeListReply replay =  mSmartHomeService.getHomeList();
            Logger.d(TAG, "get home list return: "+replay);
            if(checkReplyState(replay, " get home list")){
                List<Home> homeList =  replay.getHomeList();
                if(homeList !=null && homeList.size()>0) {
                    for (Home home : homeList) {
                        if(home.getRoleFlag() == 1) { // 1 管理员
                            rtn.add(home);
                        }
                    }
                }
                if(rtn.size() ==0) {
                    createNewHome();
                }
            }else {
                if(replay!=null) {
                    Logger.e(TAG, "get home list error:"+replay.getErrorInfo());
                }

            }
            tryTime ++;
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return rtn;
    }

    /**
     * Previous result of getCurrentHome, kept only to detect a change of home.
     */
    private Home mCurrentHome;

    /**
     * Prefers the home holding the paired box, else the home chosen by getHomeToBind. A change
     * from a previous non-null home resets the retry counter and sends the new id; the very first
     * call only records the home. It can block when getHomeToBind has to fetch the home list.
     */
    public Home getCurrentHome() {
        Home home = null;
        if(getCurrentSoundBoxHome() !=null) {
            home = getCurrentSoundBoxHome();
        }
        if(home == null) {
            // 没有音箱所在的家庭时，选择待绑定的家庭
            home = getHomeToBind();
        }

        // home 发生变化，发送给JHL
        if(home !=null && mCurrentHome !=null) {
            if(home.getHomeId() != mCurrentHome.getHomeId()) {
                Logger.i(TAG, " HOME ID CHANGED, SEND IT TO JHL COULD >>> ");
                SET_HOME_RETRY_TIME = 0;
                sendHomeIdToJHL(home);
            }
        }
        mCurrentHome = home;
        return  mCurrentHome;
    }

    /**
     * First looks in the device cache for a home holding a device of type "043" or of a type in
     * the add-only list; the break leaves only the device loop, so a later matching home in the
     * map's unspecified order replaces an earlier one. Without a match it takes the first cached
     * home, fetching the list when the cache is empty.
     */
    private Home getHomeToBind() {

        Home home = null;
        if(mBindedDeviceListMap !=null && mBindedDeviceListMap.size() >=1) {
            Set<Home> hs = mBindedDeviceListMap.keySet();

            for (Home h : hs) {
                List<Device> list = mBindedDeviceListMap.get(h);
                if (list != null && list.size() >= 1) {
                    for (Device device : list) {
                        if("043".equals(device.getDeviceTypeCode())
                                || DeviceCodeDataList.getDevCodeXiaoJuAddOnlyList().contains(device.getDeviceTypeCode())
                        ) {
                            home = h;
                            break;
                        }
                    }
                }
            }
        }
        if(home ==null) {
            if (mHomeList == null || mHomeList.size() == 0) {
                mHomeList = getHomeListInternal();
            }
            if (mHomeList != null && mHomeList.size() > 0) {
                home = mHomeList.get(0);
            }
        }
        return home;
    }


    /***
     * 音箱设备所在的家庭信息
     * @return
     */

    public Home getCurrentSoundBoxHome() {
        if(mSoundBox.isNull()) {
            return null;
        }
        return mSoundBox.home;
    }

    /**
     * Compares home ids, not objects; the argument must be non-null whenever a box exists.
     */
    public Boolean soundboxIsInHome(Home home) {
        if(mSoundBox.isNull()) {
            return false;
        }

        if(mSoundBox.home == null) return false;

        return mSoundBox.home.getHomeId() == home.getHomeId();
    }

    public String getSoudBoxInfos() {
        if(mSoundBox.isNull()) {
            return "";
        }
        return " wifiID: "+mSoundBox.wifiId +
                " deviceID: "+mSoundBox.deviceId;
    }


    /**
     * Every type code starts as false, and each code triggers a fresh device-list fetch for every
     * cached home, so the number of calls is codes times homes. A match found in a home other than
     * the box's home is unbound from there first: success records false, while failure falls
     * through and records true. Later homes are still scanned and can overwrite the entry.
     */
    public HashMap<String, Boolean> hasBindDevice(List<String> devTypeCodes) {
        HashMap<String, Boolean> rtn = new HashMap<>();
        for (String typeCode:devTypeCodes){
            rtn.put(typeCode, false);
            List<Home> listH = getHomeList(false);
            if (listH != null) {
                for (Home home : listH) {
                    List<Device> list = getBindedDeviceList(home);
                    if (list != null) {
                        for (Device device : list) {
                            if (device.getDeviceTypeCode().equals(typeCode)) {
                                if (mSoundBox != null && mSoundBox.home != null && mSoundBox.home.getHomeId() != home.getHomeId()) {
                                    Logger.d(TAG, " infraed device not in current home, start to  unbind from pre-home >>>> ");
                                    BaseInfo info = mSmartHomeService.delDeviceFromHome(home.getHomeId(), device.getWifiId());
                                    Boolean isSuccess = checkReplyState(info, "解绑红外空调");
                                    if(isSuccess) {
                                        rtn.put(device.getDeviceTypeCode(), false);
                                        break;
                                    }else {
                                        Logger.i(TAG, " 重试解绑红外... ");
                                    }
                                }
                                rtn.put(device.getDeviceTypeCode(), true);
                                break;
                            }
                        }
                    }
                }
            }

        }
        return rtn;
    }


    /**
     * 获取家庭共有的设备
     *
     * @param home
     * @return
     */
    public List<Device> getBindedDeviceList(Home home) {

        Logger.d(TAG, "get bind device list>>>>>> "+ home.getHomeName());

        if(!isNetAvaliable()) {
            Logger.e(TAG, " 网络连接不可用");
            return null;
        }
        if(home.getHomeId() ==-1) {
            return null;
        }
        BindedHomeDeviceListReply replay = mSmartHomeService.getBindedHomeDeviceList(home.getHomeId());

        Logger.d(TAG, "get bind devices for home: "+home.getHomeId());

        if(!checkReplyState(replay, "获取绑定设备")){
            return null;
        }else {
            List<Device> rtnList = new ArrayList<>();
            List<Device> bindedDeviceList = replay.getDeviceList();
            Logger.d(TAG, " bindedDeviceList:"+bindedDeviceList);
            if (bindedDeviceList != null && bindedDeviceList.size() > 0) {
                for (int i = 0; i < bindedDeviceList.size(); i++) {
                    Device device = bindedDeviceList.get(i);
                    if (DeviceTypeCode.DEV_TYPE_CODE_SOUNDBOX.equals(device.getDeviceTypeCode())) {
                        // Re-initialising also reloads the stored version for this wifiId, so the
                        // version follows whichever sound-box entry was seen last.
                        mSoundBox.init(home, device.getWifiId(), device.getDeviceId());

                        if(device.getDeviceNickName() !=null && !device.getDeviceNickName().equals(mDeviceNickName)) {
                            mDeviceNickName = device.getDeviceNickName();
                            // Old and new version are the same value here, so the event only
                            // carries the changed nickname.
                            EventBus.getDefault().post(new SoundBoxDidUpdateMsg(mSoundBoxVersion, mSoundBoxVersion, mDeviceNickName ));
                        }
                        Logger.d(TAG, " SoundBox: " + device.getWifiId() + " name:" + device.getDeviceName() + " nickName:"+device.getDeviceNickName() );
                        // Two more network calls per sound-box entry; isSoundBoxOnline polls the
                        // status again when the box is online.
                        getSoundboxStatus();
                        isSoundBoxOnline();
                    } else {
                        Logger.i(TAG, " Other Device : "+device.getDeviceName() + " deviceId: "+device.getDeviceId()+" deviceWifiID: "+device.getWifiId()+" typeName"+ device.getDeviceTypeName()+" type: "+device.getDeviceTypeCode()+" subType: "+device.getDeviceSubTypeCode());
                        if (DeviceCodeDataList.getDevCodeList().contains(device.getDeviceTypeCode()+ device.getDeviceSubTypeCode())) {
                            Logger.i(TAG, " in white list, show it");
                            rtnList.add(device);
                        }
                    }
                }
            }

            // The per-home cache holds the whitelisted devices of the latest successful fetch.
            mBindedDeviceListMap.put(home, rtnList);

            // A copy is returned, so changes by the caller do not reach the cached list.
            return new ArrayList<>(rtnList);
        }
    }


    /**
     * 创建新家庭
     *
     * @return
     */
    public boolean createNewHome() {
        if(!isNetAvaliable()) {
            Logger.e(TAG, " 网络连接不可用");
            return false;
        }

        HashMap<String, String> map = new HashMap<>();
        map.put("homeName", DEFAULT_HOME_NAME);
        SaveHomeInfoReply replay = mSmartHomeService.saveHomeInfo(map);
        Logger.d(TAG, " create home："+DEFAULT_HOME_NAME+" result: "+replay);
        Boolean success = checkReplyState(replay, " create home");
        if(success) {
            Logger.d(TAG, " homeId: " + replay.getHomeId());
        }else {
            Logger.e(TAG, "create home failed");
        }
        return success;

    }

    /**
     * Wraps one command as a one-element array with cmdOrder 1; unlike the list variant it does
     * not check the network first.
     */
    public Boolean sendLogicCTLCmdToSoundBox(CtrCmd cmdobj) {
        if(mSoundBox.isNull()) {
            return false;
        }
        JSONArray jsonArray = new JSONArray();
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("cmdId", cmdobj.getCmd());
            jsonObject.put("cmdParm", cmdobj.getParam());
            jsonObject.put("cmdOrder", 1);
            jsonArray.put(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String cmd = jsonArray.toString();
        com.ms.smartsoundbox.utils.Logger.d(TAG, " cmd list: "+cmd);
        if(mSoundBox.isNull()) {
            return true;
        }
        BaseInfo info = mSmartHomeService.uploadRemoteLogicCmd(mSoundBox.deviceId, mSoundBox.wifiId, cmd, CloudConfigs.getVersion());
        return checkReplyState(info, " send cmd");
    }

    /**
     * The caller supplies the full command JSON, which is sent unchanged.
     */
    public Boolean sendLogicCTLCmdJsonToSoundBox(String jsonCmd) {
        if(!isNetAvaliable()) {
            Logger.e(TAG, " 网络连接不可用");
            return false;
        }
        if(mSoundBox.isNull()) {
            return false;
        }
        BaseInfo info = mSmartHomeService.uploadRemoteLogicCmd(mSoundBox.deviceId, mSoundBox.wifiId, jsonCmd, CloudConfigs.getVersion());
        com.ms.smartsoundbox.utils.Logger.d(TAG, "发送命令结果："+info);
        return checkReplyState(info, " send cmd");
    }

    /**
     * cmdOrder is the 1-based list position, so three commands go out with orders 1, 2 and 3. A
     * command whose JSON build throws is left out while the later ones keep their positions, and
     * an empty list sends "[]".
     */
    public Boolean sendLogicCTLCmdsToSoundBox(List<CtrCmd> cmdList) {
        if(!isNetAvaliable()) {
            Logger.e(TAG, " 网络连接不可用");
            return false;
        }
        if(mSoundBox.isNull()) {
            Logger.e(TAG, " 音箱设备为空");
            return false;
        }
        JSONArray jsonArray = new JSONArray();
        int i = 0;
        for (i = 0; i <cmdList.size(); i++) {
            CtrCmd obj = cmdList.get(i);
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("cmdId", obj.getCmd());
                jsonObject.put("cmdParm", obj.getParam());
                jsonObject.put("cmdOrder", i+1);
                jsonArray.put(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        String cmd = jsonArray.toString();
        com.ms.smartsoundbox.utils.Logger.d(TAG, " cmd list: "+cmd);
        BaseInfo info = mSmartHomeService.uploadRemoteLogicCmd(mSoundBox.deviceId, mSoundBox.wifiId, cmd, CloudConfigs.getVersion());
        return checkReplyState(info, " send cmd");
    }


    /**
     * The request body is a one-element array holding the box's wifiId and deviceId. Each returned
     * status is Base64-decoded and its "retState" string is parsed by DevStatusMsg. Unlike
     * getSoundboxStatus, it derives the ids before the flags and does not touch play info or the
     * online flag. It returns mMsg, which is still the earlier status when the reply fails or
     * holds no entries.
     */
    public DevStatusMsg getSoundboxFullStatus() {
        if(!isNetAvaliable()) {
            Logger.e(TAG, " 网络连接不可用");
            return null;
        }
        if(mSoundBox.isNull()) {
            Logger.e(TAG, " 音箱设备为空");
            return null;
        }
        JSONArray jsonArray = new JSONArray();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("wifiId", mSoundBox.wifiId);
            jsonObject.put("deviceId", mSoundBox.deviceId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        jsonArray.put(jsonObject);
        DeviceStatusReply response = mSmartHomeService.getDeviceStatus(jsonArray.toString());
        if(checkReplyState(response, " get device status")) {
            List<DeviceStatus> soundbox = response.getDeviceStatusList();
            for (DeviceStatus obj : soundbox) {
                // The decoded bytes are turned into a String with the platform default charset
                // before JSON parsing.
                String status = new String(Base64.decode(obj.getDeviceStatus().getBytes(), Base64.DEFAULT));
                com.ms.smartsoundbox.utils.Logger.d(TAG, "音箱状态:" + status);
                String retStatus = "";
                try {
                    retStatus = new org.json.JSONObject(status).getString("retState");
                    DevStatusMsg msg = new DevStatusMsg();
                    msg.parseStatusMap(retStatus);
                    mMsg = msg;
                    HashMap<SOUNDBOX_STATUS_ID,Integer> ret = msg.getStatus();
                    if(ret!=null) {
                        getJhkAndUUID(ret);
                        Integer tvcompanion_mode = ret.get(SOUNDBOX_STATUS_ID.tvcompanion_mode);
                        if (tvcompanion_mode != null) {
                            isTvCompanionModle = (tvcompanion_mode.intValue() == 1);
                        } else {
                            isTvCompanionModle = false;
                        }

                        com.ms.smartsoundbox.utils.Logger.d(TAG, " isOnline: " + isOnline + " isTvCompanionModle: " + isTvCompanionModle+" initOK:"+isSoundBoxReceivedInitOk);

                        Integer initok = ret.get(SOUNDBOX_STATUS_ID.init_ok);
                        isSoundBoxReceivedInitOk = (initok != null && initok.intValue() == 1);
                        // An online box that has not reported init_ok is sent its init commands
                        // again.
                        if (!isSoundBoxReceivedInitOk && isOnline) {
                            sendInitInfoToSounbBox();
                        }
                        // 版本
                        Integer boxVersion = ret.get(SOUNDBOX_STATUS_ID.box_version);
                        if (boxVersion != null) {
                            updateVersion(boxVersion);
                        }
                    }
                } catch (JSONException e) {
                    com.ms.smartsoundbox.utils.Logger.e(TAG, " 获取到不正确的状态");
                }
            }
        }
        return mMsg;
    }

    /**
     * Returns an empty map when offline, with no box, on a failed reply or on unparsable JSON (the
     * catch resets it); with several entries the last one wins. A box_onlinestatus of 0 clears
     * isOnline, but this method never sets it true; only isSoundBoxOnline and push messages do.
     */
    public HashMap<SOUNDBOX_STATUS_ID,Integer> getSoundboxStatus() {
        HashMap<SOUNDBOX_STATUS_ID,Integer> ret = new HashMap<>();
        if(!isNetAvaliable()) {
            Logger.e(TAG, " 网络连接不可用");
            return ret;
        }
        if(mSoundBox.isNull()) {
            Logger.e(TAG, " 音箱设备为空");
            return ret;
        }
        JSONArray jsonArray = new JSONArray();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("wifiId", mSoundBox.wifiId);
            jsonObject.put("deviceId", mSoundBox.deviceId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        jsonArray.put(jsonObject);
        DeviceStatusReply response = mSmartHomeService.getDeviceStatus(jsonArray.toString());
        if(checkReplyState(response, " get device status")) {
            List<DeviceStatus> soundbox = response.getDeviceStatusList();
            for (DeviceStatus obj : soundbox) {
                String status = new String(Base64.decode(obj.getDeviceStatus().getBytes(), Base64.DEFAULT));
                com.ms.smartsoundbox.utils.Logger.d(TAG, "音箱状态:" + status);
                String retStatus = "";
                try {
                    retStatus = new org.json.JSONObject(status).getString("retState");
                    DevStatusMsg msg = new DevStatusMsg();
                    msg.parseStatusMap(retStatus);
                    mMsg = msg;
                    // The same parsed status also drives playback info, keeping both in step with
                    // one poll.
                    PlayInfoUtils.getInstance().parseStatus(msg);

                    ret = msg.getStatus();

                    Integer tvcompanion_mode = ret.get(SOUNDBOX_STATUS_ID.tvcompanion_mode);
                    if(tvcompanion_mode != null) {
                        isTvCompanionModle = (tvcompanion_mode.intValue()==1 );
                    }else {
                        isTvCompanionModle = false;
                    }
                    Integer box_onlinestatus = ret.get(SOUNDBOX_STATUS_ID.box_onlinestatus);
                    if(box_onlinestatus != null && box_onlinestatus.intValue() ==0 ) {
                        isOnline = false;
                    }

                    com.ms.smartsoundbox.utils.Logger.d(TAG, " isOnline: " + isOnline + " isTvCompanionModle: " + isTvCompanionModle+" initOK:"+isSoundBoxReceivedInitOk);

                    Integer initok = ret.get(SOUNDBOX_STATUS_ID.init_ok);
                    isSoundBoxReceivedInitOk = (initok != null && initok.intValue() == 1);
                    if (!isSoundBoxReceivedInitOk && isOnline) {
                        sendInitInfoToSounbBox();
                    }

                    // 版本
                    Integer boxVersion = ret.get(SOUNDBOX_STATUS_ID.box_version);
                    if (boxVersion != null) {
                        updateVersion(boxVersion);
                    }

                } catch (JSONException e) {
                    com.ms.smartsoundbox.utils.Logger.e(TAG, " 获取到不正确的状态");
                    ret = new HashMap<>();
                }
            }
        }
        // Runs even when the map is empty; getJhkAndUUID returns early when the stored global ids
        // already belong to this box.
        getJhkAndUUID(ret);
        return ret;
    }

    /**
     * Always posts a SoundBoxOnlineStateMsg with the value it returns. "1" marks the box online
     * and then polls status, which can clear isOnline again when box_onlinestatus is 0, so the
     * result can be false even after "1". "2" marks it offline, and any other value or a failed
     * reply returns the previous value.
     */
    public Boolean isSoundBoxOnline() {
        if(!isNetAvaliable()) {
            Logger.e(TAG, " 网络连接不可用");
            EventBus.getDefault().post(new SoundBoxOnlineStateMsg(false));
            return false;
        }
        if(mSoundBox.isNull()) {
            Logger.e(TAG, " 音箱设备为空");
            EventBus.getDefault().post(new SoundBoxOnlineStateMsg(false));
            return false;
        }
        WifiStatusReplay reply = mSmartHomeService.getWifiStatus(mSoundBox.wifiId);
        Logger.d(TAG, " 获取在线离线状态："+reply);
        if(checkReplyState(reply, " get online status")) {
            String isonline = reply.getDeviceStatus();
            if ("1".equals(isonline)) {
                com.ms.smartsoundbox.utils.Logger.i(TAG, " 设备当前在线!");
                isOnline = true;
                getSoundboxStatus();
                if(!isSoundBoxReceivedInitOk) {
                    if (isOnline) {
                        com.ms.smartsoundbox.utils.Logger.d(TAG, " send init info >>> ");
                        sendInitInfoToSounbBox();
                    }
                }else {
                    com.ms.smartsoundbox.utils.Logger.d(TAG, " no need send init info ...");
                }

            } else if ("2".equals(isonline)) {
                com.ms.smartsoundbox.utils.Logger.i(TAG, " 设备当前离线!");
                isOnline = false;
            }
        }

        EventBus.getDefault().post(new SoundBoxOnlineStateMsg(isOnline));
        return isOnline;
    }


    /**
     * Messages for another wifiId are ignored; "1" marks the box online and may start the init
     * sender, and any other value marks it offline.
     */
    public void setSoundBoxOnlineStatusByPushMsg(WifiStateMsg msg) {
        com.ms.smartsoundbox.utils.Logger.d(TAG, " 收到音箱在线状态信息："+msg.getOnlineStats());
        if(mSoundBox !=null && msg.getWifiId().equals(mSoundBox.wifiId)) {
            if (msg.getOnlineStats().equals("1")) {
                isOnline = true;
                if(!isSoundBoxReceivedInitOk) {
                    com.ms.smartsoundbox.utils.Logger.d(TAG, " send init info >>> ");
                    sendInitInfoToSounbBox();
                }else {
                    com.ms.smartsoundbox.utils.Logger.d(TAG, " no need send init info ...");
                }
            } else {
                Logger.i(TAG, " online is false");

                isOnline = false;
            }
        }
    }

    /**
     * Adopts the pushed message as the latest status: box_onlinestatus 1 means online and anything
     * else offline, and an update value of 2 means an update is running. A version date is saved
     * under the wifiId-prefixed key. Init commands are sent only when the box reports itself
     * online without init_ok.
     */
    public void setSoundBoxStatusByPushMsg(DevStatusMsg msg) {
        mMsg = msg;
        Integer box_onlinestatus = msg.getStatusValue(SOUNDBOX_STATUS_ID.box_onlinestatus);
        if(box_onlinestatus ==1 ) {
            isOnline = true;
        }else {
            isOnline = false;
        }


        Integer boxUpdateing = msg.getStatusValue(CtrCmd.CONTENT_DETAIL.NOTIFY_SOUNDBOX_UPDATE);
        if(boxUpdateing ==2) {
            isSoundBoxUpdateing = true;
        }else {
            isSoundBoxUpdateing = false;
        }

        if(msg.getVersionDate()!=null) {
            mSoundBoxVersionDate = msg.getVersionDate();
            Logger.i(TAG, " version date: "+mSoundBoxVersionDate);
            String wifiID = mSoundBox ==null ? "":mSoundBox.wifiId;
            SharePreferencesUtil.putString(wifiID+"paired_soundbox_version_date", mSoundBoxVersionDate);
        }

        Integer tvcompanionMode = msg.getStatusValue(SOUNDBOX_STATUS_ID.tvcompanion_mode);
        isTvCompanionModle = (tvcompanionMode ==1);

        Integer initok = msg.getStatusValue(SOUNDBOX_STATUS_ID.init_ok);

        isSoundBoxReceivedInitOk = (initok ==1 );

        com.ms.smartsoundbox.utils.Logger.d(TAG, " isOnline: " + isOnline + " isTvCompanionModle: " + isTvCompanionModle+" initOK:"+isSoundBoxReceivedInitOk);
        getJhkAndUUID(msg.getStatus());
        if(!isSoundBoxReceivedInitOk && box_onlinestatus ==1) {
            com.ms.smartsoundbox.utils.Logger.d(TAG, " send init info >>> ");
            sendInitInfoToSounbBox();
        }else if (isSoundBoxReceivedInitOk) {
            com.ms.smartsoundbox.utils.Logger.d(TAG, " no need send init info ...");
        }

        // 版本
        updateVersion(msg.getStatusValue(SOUNDBOX_STATUS_ID.box_version));

    }

    /**
     * Ignores an equal version and any value that is 0 or below 100000 in magnitude. For old
     * 100203 and new 100205 it posts SoundBoxDidUpdateMsg(100203, 100205, name) before storing,
     * and persists the new value under wifiId plus "paired_soundbox_version".
     */
    public void updateVersion(int newVersion) {
        Logger.d(TAG, "old version:"+mSoundBoxVersion+"\t new verion: "+newVersion);
        if(mSoundBoxVersion != newVersion) {
            if(newVersion == 0 || newVersion/100000 ==0) {
                return;
            }
            EventBus.getDefault().post(new SoundBoxDidUpdateMsg(mSoundBoxVersion, newVersion, mDeviceNickName ));
            mSoundBoxVersion = newVersion;
            String wifiID = mSoundBox ==null ? "":mSoundBox.wifiId;
            SharePreferencesUtil.putInt(wifiID+"paired_soundbox_version", newVersion);
        }
    }

    /**
     * Rebuilds the global ids from eight status values for the jhk id and eight for the uuid, but
     * only when no stored ids exist or they belong to another wifiId. Each value becomes its
     * decimal string, left-padded with zeros to eight characters, so 123 becomes "00000123" and a
     * missing value, printed by String.valueOf as "null", becomes "0000null".
     */
    private void getJhkAndUUID(HashMap<SOUNDBOX_STATUS_ID,Integer> ret) {
        if(mSoundBox.isNull()) return;


        GlobalSoundBoxIDs ids = SmartBoxApplication.getInstance().getGlobalSoundBoxIDs();

        if(ids !=null && mSoundBox !=null && ids.getWifiid().equals(mSoundBox.wifiId)) {
            Logger.i(TAG, " local global ids is correct, no need to parse again!");
            return;
        }

        String id1String =  String.valueOf(ret.get(SOUNDBOX_STATUS_ID.box_jhkdeviceid1));
        String id2String =  String.valueOf(ret.get(SOUNDBOX_STATUS_ID.box_jhkdeviceid2));
        String id3String =  String.valueOf(ret.get(SOUNDBOX_STATUS_ID.box_jhkdeviceid3));
        String id4String =  String.valueOf(ret.get(SOUNDBOX_STATUS_ID.box_jhkdeviceid4));
        String id5String =  String.valueOf(ret.get(SOUNDBOX_STATUS_ID.box_jhkdeviceid5));
        String id6String =  String.valueOf(ret.get(SOUNDBOX_STATUS_ID.box_jhkdeviceid6));
        String id7String =  String.valueOf(ret.get(SOUNDBOX_STATUS_ID.box_jhkdeviceid7));
        String id8String =  String.valueOf(ret.get(SOUNDBOX_STATUS_ID.box_jhkdeviceid8));


        String[] idStrings =  new String[]{id1String, id2String, id3String, id4String,
                id5String, id6String, id7String, id8String};
        String jh10Int = "";
        for (int i =0; i< idStrings.length; i ++) {
            String jh = idStrings[i];
            // Values longer than eight characters are kept whole, which changes the length of the
            // joined string.
            int zero = 8 - jh.length();
            if(zero>0) {
                jh = CmdUtil.repeatChar('0', zero)+jh;
            }
            jh10Int += jh;
        }
        Logger.d(TAG, " original jhkId: "+jh10Int);
        String jhkid = CmdUtil.convert_2to1(jh10Int);
        Logger.d(TAG, "  -----> "+jhkid);
        // Only a 32-character result from the conversion is accepted; anything else leaves the
        // global ids unchanged.
        if(jhkid.length() !=32) {
            Logger.e(TAG, " get invalid jhkId");
            return;
        }

        String uuidString = "";
        String[] subStrings = new String[] {String.valueOf(ret.get(SOUNDBOX_STATUS_ID.box_uuid1)),
                String.valueOf(ret.get(SOUNDBOX_STATUS_ID.box_uuid2)),
                String.valueOf(ret.get(SOUNDBOX_STATUS_ID.box_uuid3)),
                String.valueOf(ret.get(SOUNDBOX_STATUS_ID.box_uuid4)),
                String.valueOf(ret.get(SOUNDBOX_STATUS_ID.box_uuid5)),
                String.valueOf(ret.get(SOUNDBOX_STATUS_ID.box_uuid6)),
                String.valueOf(ret.get(SOUNDBOX_STATUS_ID.box_uuid7)),
                String.valueOf(ret.get(SOUNDBOX_STATUS_ID.box_uuid8)),
        };


        for (int i =0 ; i<subStrings.length; i ++) {
            String sub= subStrings[i];
            int zero = 8 - sub.length();
            if(zero>0) {
                sub = CmdUtil.repeatChar('0', zero)+sub;
            }
            uuidString += sub;
        }
        Logger.d(TAG, " original uuid: "+uuidString);
        String uuid18 = CmdUtil.convert_2to1(uuidString);
        Logger.d(TAG, "  ------> "+uuid18);
        uuidString = uuid18;

        // Same 32-character rule as for the jhk id before the uuid is split.
        if(uuidString.length()!=32) {
            Logger.e(TAG, " get invalid uuid");
            return;
        }

        // The 32 characters are split into groups of 8, 4, 4, 4 and 12, the standard UUID text
        // layout.
        String uuid1 = uuidString.substring(0,8);
        String uuid2 = uuidString.substring(8,12);
        String uuid3 = uuidString.substring(12,16);
        String uuid4 = uuidString.substring(16,20);
        String uuid5 = uuidString.substring(20,32);

        String[] uuidParts = new String[]{uuid1, uuid2, uuid3, uuid4, uuid5};
        String uuid = "";

        // A hyphen follows each of the first four groups, giving the form
        // xxxxxxxx-xxxx-xxxx-xxxx-xxxxxxxxxxxx.
        for (int i =0 ; i< uuidParts.length -1; i ++) {
            uuid += uuidParts[i]+"-";
        }
        uuid += uuidParts[uuidParts.length-1];
        Logger.d(TAG, " uuid: "+uuid );
        GlobalSoundBoxIDs mGlobalSoundBoxIDs = new GlobalSoundBoxIDs(jhkid, mSoundBox.deviceId, mSoundBox.wifiId, uuid);
        // The new ids replace the stored ones only when GlobalSoundBoxIDs accepts them as valid.
        if(mGlobalSoundBoxIDs.isValid()) {
            SmartBoxApplication.getInstance().setGlobalSoundBoxIDs(mGlobalSoundBoxIDs);
        }
    }

    /**
     * True while a sender thread runs for the current generation; read and written under this
     * object's monitor.
     */
    private Boolean initInfoSending = false;
    /**
     * Bumped by clearInfo; volatile so a running sender thread sees the change on its next loop
     * check.
     */
    private volatile int initSenderGeneration = 0;

    /**
     * The command list is built once on the calling thread, and building it can fail for lack of a
     * context, a location or sign-on, in which case nothing starts. At most one sender runs per
     * generation. It retries every SEND_INIT_SLEEP_TIME until a send succeeds, the box is cleared,
     * the generation changes or the network drops.
     */
    private void sendInitInfoToSounbBox() {
        List<CtrCmd> cmdList = getInitInfo();
        if(cmdList ==null || cmdList.size() <1) {
            Logger.e(TAG, " failed to get init info");
            return;
        }else {
            Logger.e(TAG, " sendInitInfoToSounbBox >>> isSending: "+ initInfoSending);
            final int generation;
            synchronized (this) {
                if (initInfoSending) {
                    return;
                }

                initInfoSending = true;
                generation = initSenderGeneration;
            }
            new Thread(new Runnable() {
                @Override
                public void run() {

                    while (true) {
                        if (mSoundBox.isNull() || generation != initSenderGeneration) {
                            Logger.d(TAG, " send init info break for null box");
                            break;
                        }
                        if (!isNetAvaliable()) {
                            Logger.d(TAG, " send init info break for net work error");
                            break;
                        }
                        Logger.d(TAG, " start to send init info to cloud >>>>>>>>");

                        // Each retry resends the list built before the thread started, so values
                        // read at that time are not refreshed.
                        Boolean success = sendLogicCTLCmdsToSoundBox(cmdList);
                        if (success) {
                            Logger.i(TAG, " send init info success !!");
                            break;
                        } else {
                            try {
                                Thread.sleep(SEND_INIT_SLEEP_TIME);
                                Logger.d(TAG, " failed to send init info ，try after 5S");
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // The flag is cleared only after the loop exits, and only by the current
                    // sender. clearInfo also clears it and starts a new generation, so the loop
                    // then ends on its next check.
                    synchronized (SmartHomeMgrJhl.this) {
                        if (generation == initSenderGeneration) {
                            initInfoSending = false;
                        }
                    }
                }
            }).start();
        }
    }

    /**
     * Returns an empty list when there is no context, when either coordinate is the -1 placeholder
     * (a GPS request event is posted then) or when no sign-on info exists. Otherwise it holds four
     * commands: customer id, login status 1, and longitude and latitude packed by
     * getFormatedValue.
     */
    private List<CtrCmd> getInitInfo() {
        List<CtrCmd> cmdList = new ArrayList<>();

        if(mContextRef==null) {
            return cmdList;
        }
        Double latitude = SmartBoxApplication.getInstance().getLatitude();
        Double longtitude = SmartBoxApplication.getInstance().getLongtitude();
        if(longtitude !=-1 && latitude !=-1){
            String location = "纬度：" + latitude + "经度：" + longtitude;
            com.ms.smartsoundbox.utils.Logger.d(TAG," location ："+location);
        }else {
            com.ms.smartsoundbox.utils.Logger.d(TAG,"location is not correct ...");
            EventBus.getDefault().post(new EventSBoxGpsProviderMsg());
            return cmdList;
        }

        SignonReplyInfo signonInfo = SmartBoxApplication.getInstance().getSignonInfo();
        if(signonInfo ==null) {
            return cmdList;
        }
        com.ms.smartsoundbox.utils.Logger.d(TAG," customerId："+signonInfo.getCustomerId());

        // The null check uses the application's sign-on info, while the customer id is read from
        // SignonManager.
        cmdList.add(new CtrCmd(CtrCmd.CTR_CMD_ID.SET_CUSTOM_ID, SignonManager.getInstance().getSingonInfo().getCustomerId()));
        cmdList.add(new CtrCmd(CtrCmd.CTR_CMD_ID.SET_LOGINSTATUS, 1));

        cmdList.add(new CtrCmd(CtrCmd.CTR_CMD_ID.SET_GPS_WE, getFormatedValue(longtitude)));
        cmdList.add(new CtrCmd(CtrCmd.CTR_CMD_ID.SET_GPS_NS, getFormatedValue(latitude)));

        return cmdList;
    }

    /**
     * Only status "0" counts as success and sets mErrorCode to 0. A null reply posts
     * ErrorCannotHandleMsg(-1). Status "1" with a code classifies it: a code below 100000, such as
     * 500, posts ErrorNetMsg; the four token codes post ErrorAuthMsg and refresh the token on the
     * calling thread; others post BaseErrorMsg. Any other status returns false with no event.
     */
    private Boolean checkReplyState(BaseInfo info, String method) {
        if(info ==null) {
            com.ms.smartsoundbox.utils.Logger.i(TAG, method+" return null ");
            EventBus.getDefault().post(new ErrorCannotHandleMsg(-1, ""));
            return false;
        }

        if (info.getStatus().equals("0")) {
            com.ms.smartsoundbox.utils.Logger.i(TAG, method+" return success ");
            mErrorCode =0;
            return true;
        } else if (info.getStatus().equals("1")) {
            if (info.getErrorInfo() != null) {

                com.ms.smartsoundbox.utils.Logger.i(TAG, " return error !!"+
                        " error name: " + info.getErrorInfo().getErrorName() +
                        " code: " + info.getErrorInfo().getErrorCode());

                String codestr = info.getErrorInfo().getErrorCode();
                if( codestr!= null ) {
                    int code = Integer.parseInt(codestr);
                    mErrorCode = code;
                    // An SSL handshake error is handed to the application before the code is
                    // classified.
                    if(info.getErrorInfo().getErrorName() !=null && info.getErrorInfo().getErrorName().contains("SSLHandshakeException")) {
//                发生SSL 错误， 处理
                        SmartBoxApplication.handleSSLHandshake();
                    }

                    if(code <100000) { // Net Error
                        EventBus.getDefault().post(new ErrorNetMsg(code, info.getErrorInfo().getErrorName()));
                    } else if (code == ErrorAuthMsg.TYPE_TOKEN_ERROR_INVALID
                            || code ==ErrorAuthMsg.TYPE_TOKEN_ERROR_INVALID_1
                            || code == ErrorAuthMsg.TYPE_TOKEN_ERROR_PARSE_ERROR
                            || code == ErrorAuthMsg.TYPE_TOKEN_ERROR_VERRIFY_ERROR

                    ) {
                        EventBus.getDefault().post(new ErrorAuthMsg(code, info.getErrorInfo().getErrorName()));
                        com.ms.smartsoundbox.utils.Logger.i(TAG, " Token错误 ");
                        com.ms.smartsoundbox.utils.Logger.i(TAG, " refresh token start");
                        SmartBoxApplication.getInstance().refreshToken();
                        com.ms.smartsoundbox.utils.Logger.i(TAG, " refresh token end");
                    }else {
                        EventBus.getDefault().post(new BaseErrorMsg(code, info.getErrorInfo().getErrorName()));
                    }
                }else {
                    com.ms.smartsoundbox.utils.Logger.d(TAG, " error info null");
                    EventBus.getDefault().post(new ErrorCannotHandleMsg(-1, info.getErrorInfo().getErrorName()));
                }

            }else {
                EventBus.getDefault().post(new ErrorCannotHandleMsg(-1, ""));
            }
        }
        return false;
    }

    /**
     * Packs a coordinate into one int: the digit count of the integer part plus one, then the
     * integer digits, then at most three fraction digits. For 120.123456, indexOf is 3, intDigits
     * is "120" and fractionDigits is "123", giving "4" + "120" + "123" = 4120123. For 36.5 the
     * fraction is not padded, giving "3" + "36" + "5" = 3365. A negative coordinate (south or west)
     * gives the negated value of its absolute value, so -36.5 gives -3365.
     */
    private int getFormatedValue(Double value) {
        String s = Double.toString(Math.abs(value));
        int indexOf = s.indexOf(".");

        String intDigits = s.substring(0, indexOf);
        String fractionDigits = s.substring(indexOf+1);
        // The fraction is cut, not rounded: 120.1239 keeps "123".
        if(fractionDigits.length()>3) {
            fractionDigits = fractionDigits.substring(0, 3);
        }
        // prefixed with the length of the integer part plus one
        int rtn = Integer.valueOf((indexOf + 1) + intDigits + fractionDigits) * (value < 0 ? -1 : 1);
        com.ms.smartsoundbox.utils.Logger.i(TAG, " formatedValue:" + rtn);
        return rtn;
    }

    /***
     * 更新智能音箱和绑定设备的连接关系
     */
    private void updateWifiDevice(String wifiId, String deviceID) {
        HashMap<String,String> mapv2 = new HashMap<>();
        mapv2.put("wifiId", wifiId);
        mapv2.put("wgDeviceId", deviceID);
        BaseInfo info = mSmartHomeService.updateWifiDevice(mapv2);
        com.ms.smartsoundbox.utils.Logger.d(TAG, "解除wifi设备与其他设备绑定关系："+info);
    }


    /**
     * Returns the first customer in the reply, or null when the reply fails or the list is empty;
     * there is no network check first.
     */
    public WGCustomer getbindedCustomeInfo(String wifiId, String deviceID) {
        BindedCustomerListReply reply = mSmartHomeService.getBindedCustomerList(wifiId, deviceID);
        if(checkReplyState(reply, " 获取该设备绑定的用户")){
            List<WGCustomer> customerList = reply.getCustomerList();
            Logger.d(TAG," 该设备绑定的用户数: "+customerList.size());
            for(WGCustomer customer : customerList ){
                com.ms.smartsoundbox.utils.Logger.d(TAG," customer:  id: "+customer.getCustomerId()+" name: "+customer.getNickName());
                return customer;
            }
        }
        return null;
    }

    /**
     * Passes the domain, language and, when signed on, the current token to the service, so later
     * service calls use them.
     */
    public void refreshfToken() {
        Logger.d(TAG, " refresh token...");
        HiSDKInfo hiSDKInfo = new HiSDKInfo();
        hiSDKInfo.setDomainName(CloudConfigs.getDomain());
        hiSDKInfo.setLanguageId(CloudConfigs.LANGUAGE_ID);
        if(SignonManager.getInstance().getSingonInfo() !=null) {
            String token = SignonManager.getInstance().getSingonInfo().getToken();
            com.ms.smartsoundbox.utils.Logger.d("CloudUtil", " token updated");
            hiSDKInfo.setToken(token);
        }

        mSmartHomeService.refresh(hiSDKInfo);
    }

    /**
     * Resets identity, status, nickname, version, flags, home and device caches, and the global
     * ids. Bumping initSenderGeneration makes any running init sender stop at its next check, and
     * clearing initInfoSending lets a new sender start at once.
     */
    private synchronized void clearInfo() {
        Logger.d(TAG, " clear info for: "+mSoundBox);
        mSoundBox.clearInfo();
        mMsg = null;
        mDeviceNickName = ORIG_DEVICE_NAME;
        updateVersion(SOUNDBOX_DEFAULT_VER);
        isOnline = false;
        isTvCompanionModle = false;
        initInfoSending = false;
        initSenderGeneration++;
        isSoundBoxReceivedInitOk = false;
        mBindedDeviceListMap.clear();
        if(mHomeList !=null) {
            mHomeList.clear();
        }

        SmartBoxApplication.getInstance().setGlobalSoundBoxIDs(null);
    }

    public synchronized void release() {
        com.ms.smartsoundbox.utils.Logger.i(TAG,"release");
        clearInfo();
    }

    /**
     * Re-fetches the device list of the box's home; it returns true whenever that home is known,
     * whatever the fetch result.
     */
    public boolean refreshBoxInfo() {
        if (mSoundBox == null) return false;
        if ( mSoundBox.home != null) {
            getBindedDeviceList(mSoundBox.home);
            return true;
        }
        return false;
    }

    /**
     * Returns false with no context; a missing or disconnected network also posts ErrorNetMsg(0,
     * ""), so every gated method reports the outage as well.
     */
    public boolean isNetAvaliable() {
        if(mContextRef == null) {
            Logger.d(TAG, " null context");
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) mContextRef.get().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null && activeNetwork.isConnected();
        if(!isConnected) {
            EventBus.getDefault().post(new ErrorNetMsg(0, ""));
        }
        return isConnected;
    }

    /**
     * A null home resets the counter, so null-home rounds are limited by SET_HOME_NULL_RETRY_TIME
     * instead: up to five extra rounds 5 s apart, trying getCurrentHome each time. With a home,
     * the count rises on each call; after five failed sends the sixth call finds 5, resets it and
     * returns. Work runs on the thread pool, and failures sleep 5 s in the callback before
     * retrying.
     */
    public void sendHomeIdToJHL(@Nullable Home home) {
        if(home == null) {
            SET_HOME_RETRY_TIME = 0;
        }
        Logger.i(TAG, " sendHomeIdToJHL >>>>  "+SET_HOME_RETRY_TIME);
        if(SET_HOME_RETRY_TIME >=5) {
            SET_HOME_RETRY_TIME = 0;
            return;
        }
        SET_HOME_RETRY_TIME++;
        ThreadPoolFactory.getPool().execute(new Runnable() {
            @Override
            public void run() {
                Home sendHome = home;
                if(sendHome ==null) {
                    // getCurrentHome may itself start a send chain when it sees a changed home.
                    sendHome = SmartHomeMgrJhl.getInstance(mContextRef.get()).getCurrentHome();
                }

                if(sendHome !=null) {
                    SET_HOME_NULL_RETRY_TIME = 0;
                    Logger.i(TAG, " start send home: "+sendHome.getHomeId()+" to cloud");
                    final Home finalSendHome = sendHome;
                    IOTContentUtilJhl.getInstance(mContextRef.get()).sendHomeIdToCloud(sendHome.getHomeId(), new IOTDataCallBack<Boolean>() {
                        @Override
                        public void didReceivedData(IOTContentUtilJhl.IOT_ACTION_NAME aiot_action_name, Boolean isSuccess) {
                            if(isSuccess) {
                                Logger.d(TAG, " send home "+ finalSendHome.getHomeId()+"to cloud success");
                            }else {
                                Logger.d(TAG, " send home "+ finalSendHome.getHomeId()+"to cloud failed!");
                                try {
                                    Thread.sleep(5000);
                                    sendHomeIdToJHL(finalSendHome);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void didReceivedErr(IOTContentUtilJhl.IOT_ACTION_NAME aiot_action_name) {
                            Logger.d(TAG, " send home "+ finalSendHome.getHomeId()+"to cloud error!");
                            try {
                                Thread.sleep(5000);
                                sendHomeIdToJHL(finalSendHome);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }else if(SET_HOME_NULL_RETRY_TIME < 5) {
                    SET_HOME_NULL_RETRY_TIME++;
                    try {
                        Thread.sleep(5000);
                        sendHomeIdToJHL(null);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }else {
                    SET_HOME_NULL_RETRY_TIME = 0;
                }

            }
        });

    }

    /**
     * Returns the cached status without a network call; it is null before any status arrives and
     * after clearInfo.
     */
    public  DevStatusMsg getStatusLast (){
        return mMsg;
    }

}
