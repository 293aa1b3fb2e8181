/*
 * Process-wide singleton that holds the signed-in account, token, playback flags and
 * screen-casting state shared across the app, plus static holders for the Application, device list
 * and ad SDK. init sets the app up once: it reads network and share-app status, installs crash and
 * lifecycle handling, may start sign-on, then registers broadcast receivers, logging, layout and
 * downloads. setToken schedules a message on mHandler shortly before the token lapses; the handler
 * then refreshes sign-on on a worker thread and re-arms itself every ten minutes while sign-on
 * info exists. Most other members are plain getters and setters with no checks.
 */
package com.zalmevik.hiphone.webappbase;

import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.zalmevik.hiphone.webappbase.bean.AppTypeEnum;
import com.zalmevik.hiphone.webappbase.bean.SignOnInfo;
import com.zalmevik.hiphone.webappbase.bean.VideoTypeEnum;
import com.zalmevik.hiphone.webappbase.broadcast.AccountManagerReceiver;
import com.zalmevik.hiphone.webappbase.connection.JmdnsFindUtil;
import com.zalmevik.hiphone.webappbase.download.DownloadVideoUtil;
import com.zalmevik.hiphone.webappbase.login.LoginUtils;
import com.zalmevik.hiphone.webappbase.util.CrashHandler;
import com.zalmevik.hiphone.webappbase.util.HiLogImpl;
import com.zalmevik.hiphone.webappbase.util.JsonParseUtil;
import com.zalmevik.hiphone.webappbase.util.LoadUrlThreadPool;
import com.zalmevik.hiphone.webappbase.util.MyActivityLifecycleCallbacks;
import com.zalmevik.hiphone.webappbase.util.SettingUtils;
import com.zalmevik.hiphone.webappbase.util.UtilTools;
import com.zalmevik.hitv.download.bean.DownloadContext;
import com.zalmevik.hitv.hicloud.bean.account.CustomerInfo;
import com.zalmevik.hitv.hicloud.bean.global.HiSDKInfo;
import com.zalmevik.hitv.logging.HiLog;
import com.zalmevik.hitv.logging.LogConfigration;
import com.zalmevik.ms.deviceinfo.HisenseDevice;
import com.ju.sdk.cmpm.AdSdk;
import com.zhy.autolayout.config.AutoLayoutConifg;

import java.util.ArrayList;

public class BaseAppManage {

    private static final String TAG = "BaseAppManage";
    /**
     * Lazily created by getInstance and never reset; because it is public, reading it directly
     * before the first getInstance call yields null.
     */
    public static BaseAppManage appManage;

    /**
     * Set only by init and null until then; while it is null, registerReceivers and
     * unRegisterReceiver do nothing and getAppContext returns null.
     */
    public static Application application;
    private AccountManagerReceiver mAccountManagerReceiver;

    private SignOnInfo signOnInfo;
    private CustomerInfo customerInfo;
    /**
     * init sets this to true only for a non-share app when the network confirmation is not to be
     * shown; the static isSafe() also returns true for share apps whatever this flag holds.
     */
    public static boolean isSafe;
    public static String userProfilePic = "";
    public static boolean sIsWifiConnect;
    private String mUrlToLoad;

    private int mCurrentPlayPosition;//当前播放进度
    private int mDuration;//当前视频播放总时长
    private int mIsAutoPlay;//是否自动播放下一个
    private boolean mNeedClearHistory;//播放完成是否清除web历史
    private boolean mDontStartPlay;//免播放界面接口返回错误不播放情况
    private int mIsFreeTime;//是否要免播放，1需要免播放，0不需要
    private String mIqiyiMediaId;//当前播放爱奇艺视频的mid，用于播完数据上报
    private AppTypeEnum mAppType;//当前播放应用，爱奇艺还是教育
    private boolean mNeedReportPlay;//爱奇艺视频播完后是否要上报播完数据
    private boolean mNeedReportStartPlay;//爱奇艺视频是否要上报开始播放的数据（断点续播不上报）
    private int mIsFilePlay;//是否嵌入文件,0不嵌入,1嵌入
    private boolean mNeedHideByHandler;//播放完爱奇艺视频后是否需要隐藏下TV硬件窗口
    private String loginName = "";
    private String token = "";
    private String refreshToken = "";
    private long tokenCreateTime = 0l;
    private long tokenInvalidateTime = 0l;
    private long refreshTokenInvalidateTime = 0l;
    /**
     * Public as well as exposed by accessors, so it can be changed without going through
     * setTokenChangedFromH5.
     */
    public boolean tokenChangedFromH5 = false;
    private int loginStatus = 1;
    /**
     * Created together with the singleton, so it is non-null unless some caller assigns over it.
     */
    public HiSDKInfo accountSDKInfo = new HiSDKInfo();
    private String subscriberId = "";
    private String customerId = "";
    private String nickName = "";
    private String phoneNumber = "";
    private int havaUpdate = 0;
    private boolean isNotificationCanShow = true;//主页面notification角标是否需要显示（上传过错题后，如果没有看过角标，则角标消失）
    private boolean isShareApp = false;
    private IBaseApi iBaseApi;//接口，该接口方法在application中调用app对应的方法，然后返回app对应的值，图标等

    private boolean mNoNeedSkipTail;      //是否不需要跳过片尾
    private VideoTypeEnum mVideoType = VideoTypeEnum.EDU; // 教育-趣味英语区分视频类型

    /**
     * Private so that getInstance is the only way to obtain an instance.
     */
    private BaseAppManage() {
    }

    /**
     * Serializes signOnInfo to JSON for the log on every call. A null result is what stops the
     * token refresh loop in mHandler.
     */
    public SignOnInfo getSignOnInfo() {
        Log.d(TAG, " LoginUtils getSignOnInfo:" + JsonParseUtil.getJsonStringFromObject(signOnInfo));
        return signOnInfo;
    }

    /**
     * Passing null lets the next scheduled refresh run end without queueing another one.
     */
    public void setSignOnInfo(SignOnInfo signOnInfo) {
        this.signOnInfo = signOnInfo;
        Log.d(TAG, " LoginUtils setSignOnInfo:" + JsonParseUtil.getJsonStringFromObject(signOnInfo));
    }

    /**
     * Logs the JSON form on each call, as getSignOnInfo does; returns null when nothing has been
     * set.
     */
    public CustomerInfo getCustomerInfo() {
        Log.d(TAG, " LoginUtils getCustomerInfo:" + JsonParseUtil.getJsonStringFromObject(customerInfo));
        return customerInfo;
    }

    public void setCustomerInfo(CustomerInfo customerInfo) {
        this.customerInfo = customerInfo;
        Log.d(TAG, " LoginUtils setCustomerInfo:" + JsonParseUtil.getJsonStringFromObject(customerInfo));
    }

    public boolean isTokenChangedFromH5() {
        return tokenChangedFromH5;
    }

    public void setTokenChangedFromH5(boolean tokenChangedFromH5) {
        this.tokenChangedFromH5 = tokenChangedFromH5;
    }

    public String getCustomerId() {
        return customerId;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public int getHavaUpdate() {
        return havaUpdate;
    }

    public void setHavaUpdate(int havaUpdate) {
        this.havaUpdate = havaUpdate;
    }

    public boolean isShareApp() {
        return isShareApp;
    }

    public void setShareApp(boolean isShareApp) {
        this.isShareApp = isShareApp;
    }

    public int getCurrentPlayPosition() {
        return mCurrentPlayPosition;
    }

    public void setCurrentPlayPosition(int mCurrentPlayPosition) {
        this.mCurrentPlayPosition = mCurrentPlayPosition;
    }

    public int getDuration() {
        return mDuration;
    }

    public void setDuration(int mDuration) {
        this.mDuration = mDuration;
    }

    public int getIsAutoPlay() {
        return mIsAutoPlay;
    }

    public void setIsAutoPlay(int mIsAutoPlay) {
        this.mIsAutoPlay = mIsAutoPlay;
    }

    public boolean isNeedClearHistory() {
        return mNeedClearHistory;
    }

    public void setNeedClearHistory(boolean mNeedClearHistory) {
        this.mNeedClearHistory = mNeedClearHistory;
    }

    public boolean isDontStartPlay() {
        return mDontStartPlay;
    }

    public void setDontStartPlay(boolean mDontStartPlay) {
        this.mDontStartPlay = mDontStartPlay;
    }

    public int getIsFreeTime() {
        return mIsFreeTime;
    }

    public void setIsFreeTime(int mIsFreeTime) {
        this.mIsFreeTime = mIsFreeTime;
    }

    public String getIqiyiMediaId() {
        return mIqiyiMediaId;
    }

    public void setIqiyiMediaId(String mIqiyiMediaId) {
        this.mIqiyiMediaId = mIqiyiMediaId;
    }

    public AppTypeEnum getAppType() {
        return mAppType;
    }

    public void setAppType(AppTypeEnum appType) {
        this.mAppType = appType;
    }

    public boolean isNeedReportPlay() {
        return mNeedReportPlay;
    }

    public void setNeedReportPlay(boolean mNeedReportPlay) {
        this.mNeedReportPlay = mNeedReportPlay;
    }

    public int getIsFilePlay() {
        return mIsFilePlay;
    }

    public void setIsFilePlay(int isFilePlay) {
        this.mIsFilePlay = isFilePlay;
    }

    public boolean isNeedHideByHandler() {
        return mNeedHideByHandler;
    }

    public void setNeedHideByHandler(boolean mNeedHideByHandler) {
        this.mNeedHideByHandler = mNeedHideByHandler;
    }

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    private static final int MAX_RETRY = 3;
    /**
     * In this class it is only logged and reset to 0 by setToken.
     */
    private int retry = 0;
    /**
     * The only message code mHandler handles; setToken removes any pending one before it schedules
     * a new one.
     */
    private static final int MSG_REFRESH_TOKEN = 1;
    /**
     * Built with the no-argument constructor, so it binds to the Looper of the thread that first
     * calls getInstance; that thread must have a Looper or construction throws.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_REFRESH_TOKEN:
                    // The sign-on request runs on a fresh thread so that it does not block the
                    // handler's thread.
                    new Thread() {
                        public void run() {
                            // Refreshes only while signed on; once sign-on info is cleared, no
                            // further message is queued, and the refresh stops.
                            if (BaseAppManage.getInstance().getSignOnInfo() != null) {
                                LoginUtils.getInstance().setNotNeedRetry(true);
                                LoginUtils.getInstance().getSignOnInfo(0);
                                // Tries again every 10 minutes (10 * 60 * 1000 = 600000 ms) until a
                                // new token arrives, whose setToken replaces this message.
                                mHandler.sendEmptyMessageDelayed(MSG_REFRESH_TOKEN , 10 * 60 * 1000);
                            }
                        }
                    }.start();
                    break;
            }

        }
    };


    /**
     * Logs both flags on every call and creates the singleton if needed; returns true when the
     * static flag is set or the app is a share app.
     */
    public static boolean isSafe() {
        Log.d(TAG, "isSafe:" + isSafe + ",isShareApp:" + BaseAppManage.getInstance().isShareApp);
        return isSafe || BaseAppManage.getInstance().isShareApp;
    }

    public long getTokenCreateTime() {
        return tokenCreateTime;
    }

    public void setTokenCreateTime(long tokenCreateTime) {
        this.tokenCreateTime = tokenCreateTime;
    }

    public long getTokenInvalidateTime() {
        return tokenInvalidateTime;
    }

    public void setTokenInvalidateTime(long tokenInvalidateTime) {
        this.tokenInvalidateTime = tokenInvalidateTime;
    }

    public long getRefreshTokenInvalidateTime() {
        return refreshTokenInvalidateTime;
    }

    public void setRefreshTokenInvalidateTime(long refreshTokenInvalidateTime) {
        this.refreshTokenInvalidateTime = refreshTokenInvalidateTime;
    }

    public String getToken() {
        return token;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    /**
     * Stores the token and cancels any pending refresh. A new refresh is scheduled only when the
     * token is non-empty and both times are positive, so an empty token or a zero time leaves no
     * refresh queued. The tokenInvalidateTime argument is used only for scheduling and is not
     * saved into the field of that name.
     */
    public void setToken(String token, int tokenExpiredTime, long tokenInvalidateTime) {
        this.token = token;
        mHandler.removeMessages(MSG_REFRESH_TOKEN);
        Log.d(TAG, "SetToken tokenExpiredTime:" + tokenExpiredTime + ",tokenInvalidateTime:" + tokenInvalidateTime);
        if (!TextUtils.isEmpty(token) && tokenExpiredTime > 0 && tokenInvalidateTime > 0) {
            // 在令牌失效前预留有效期的十分之一刷新
            int part = tokenExpiredTime / 10;
            // tokenExpiredTime is taken as seconds and tokenInvalidateTime as epoch milliseconds.
            // Example: a lifetime of 7200 gives part 720; if the token lapses 7,200,000 ms from
            // now, at = 7,200,000 - 720,000 = 6,480,000 ms, about 108 minutes. Because of integer
            // division, a lifetime below 10 gives part 0, and the refresh is aimed at the moment
            // of invalidation.
            long at = tokenInvalidateTime - System.currentTimeMillis() - part * 1000L;
            Log.d(TAG, "SetToken timeDelay:" + at + ",networkFlag:" + networkFlag + ",retry:" + retry);
            // When at is zero or negative, because the token is already inside its last tenth, the
            // message is due at once and is handled as soon as the queue reaches it.
            mHandler.sendEmptyMessageDelayed(MSG_REFRESH_TOKEN, at);
            // retry goes back to 0 each time a refresh is scheduled.
            retry = 0;
        }
    }

    public int getLoginStatus() {
        return loginStatus;
    }

    public void setLoginStatus(int loginStatus) {
        this.loginStatus = loginStatus;
    }

    public String getSubscriberId() {
        return subscriberId;
    }

    public void setSubscriberId(String subscriberId) {
        this.subscriberId = subscriberId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    /**
     * volatile so that a write on one thread is seen by reads on others; init seeds it once from
     * the connectivity at start.
     */
    public volatile boolean networkFlag = true;

    public boolean isNetworkFlag() {
        return networkFlag;
    }

    public void setNetworkFlag(boolean networkFlag) {
        this.networkFlag = networkFlag;
    }

    public String getUrlToLoad() {
        return mUrlToLoad;
    }

    public void setUrlToLoad(String mUrlToLoad) {
        this.mUrlToLoad = mUrlToLoad;
    }

    /**
     * Double-checked lazy creation: the unlocked null check avoids locking once the instance
     * exists, and the second check inside the lock keeps two racing threads from each constructing
     * one.
     */
    public static BaseAppManage getInstance() {
        if (appManage == null) {
            synchronized (BaseAppManage.class) {
                if (appManage == null) {
                    appManage = new BaseAppManage();
                }
            }
        }
        return appManage;
    }

    /**
     * Guard that makes init run its setup once per process; nothing resets it.
     */
    private boolean isApplicationInited = false;

    /**
     * A null Application or a repeat call returns at once. The share-app check and the network
     * confirmation setting decide how much runs: share apps skip crash handling, lifecycle
     * callbacks and sign-on, and other apps sign on immediately only when no network confirmation
     * is to be shown, otherwise leaving isSafe false.
     */
    public void init(Application instance) {
        if (isApplicationInited || instance == null) {
            return;
        }
        isApplicationInited = true;
        HiLog.d(TAG, "onCreate");
        // application must be assigned before the connectivity check, registerReceivers and the
        // later setup calls, which all read it.
        application = instance;
        networkFlag = UtilTools.isNetworkConnected(application);
        // Computed before the branch below, which depends on it; isSafe() reads it too.
        isShareApp = UtilTools.isShareApp(application);
        boolean isShow = SettingUtils.isShowNetConfirm(application);
        if (!isShareApp) {
            CrashHandler.getInstance().init(application);
            application.registerActivityLifecycleCallbacks(new MyActivityLifecycleCallbacks());
            if (!isShow) {
                isSafe = true;
                // isSafe is set before this sign-on request, and this is the only path in init
                // that starts one.
                LoginUtils.getInstance().getSignOnInfo(0);
                UtilTools.initTBS(application);
            }
        }
        // These four steps run for every app, share app or not.
        registerReceivers();
        initLogPrint();
        AutoLayoutConifg.getInstance().init(application);
        DownloadVideoUtil.initDownload(application);
    }

    /**
     * Each call creates a new receiver and overwrites mAccountManagerReceiver, so
     * unRegisterReceiver reaches only the latest one; init calls this once.
     */
    public void registerReceivers() {
        HiLog.d(TAG, "registerReceivers");
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(DownloadContext.DOWNLOADFINISHEDBROADCAST);
        // Connectivity changes are delivered to the same receiver as the account and download
        // actions.
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.addAction("action.hmct.account.change");
        intentFilter.addAction("action.hmct.account.logout");
        intentFilter.addAction("com.zalmevik.hitv.hicloud.account.NEW_CUSTOMER");
        intentFilter.addAction("com.zalmevik.hitv.hicloud.account.UPDATE_PIC");
        intentFilter.addAction("com.zalmevik.hitv.hicloud.account.LOGOUT");
        mAccountManagerReceiver = new AccountManagerReceiver();
        // Without an Application the receiver is still created but never registered.
        if (application != null)
            application.registerReceiver(mAccountManagerReceiver, intentFilter);
    }

    /**
     * Resets the discovery helper and calls shutdownNow on the URL loading pool; receivers stay
     * registered until unRegisterReceiver is called.
     */
    public void exit() {
        HiLog.d(TAG, "exit");
        JmdnsFindUtil.getInstance().reset();
        LoadUrlThreadPool.shutdownNow();
    }

    public void unRegisterReceiver() {
        if (application != null) {
            HiLog.d(TAG, "unRegisterReceiver");
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered, for example on a second call or when registration was skipped; the
            // exception is caught and only printed.
            try {
                application.unregisterReceiver(mAccountManagerReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Routes HiLog output through HiLogImpl at log level 1.
     */
    private void initLogPrint() {
        LogConfigration logConfig = new LogConfigration();
        logConfig.setLoggerName(HiLogImpl.class.getName());
        logConfig.setLogLevel(1);
        HiLog.setLogConfig(logConfig);
    }

    public boolean isNotificationCanShow() {
        return isNotificationCanShow;
    }

    public void setNotificationCanShow(boolean isNotificationCanShow) {
        this.isNotificationCanShow = isNotificationCanShow;
    }

    /**
     * Falls back to a built-in implementation when none has been set: app type EDU and 0 for icon,
     * logo and start-up background. The fallback is kept, so later calls return the same object
     * until setiBaseApi replaces it.
     */
    public IBaseApi getiBaseApi() {
        if (iBaseApi == null) {
            iBaseApi = new IBaseApi() {
                @Override
                public AppTypeEnum getAppType() {
                    return AppTypeEnum.EDU;
                }

                @Override
                public int getAppIcon() {
                    return 0;
                }

                @Override
                public int getAppLogo() {
                    return 0;
                }

                @Override
                public int getAppStartUpBg() {
                    return 0;
                }
            };
        }
        return iBaseApi;
    }

    /**
     * Setting null makes the next getiBaseApi call build the fallback again.
     */
    public void setiBaseApi(IBaseApi iBaseApi) {
        this.iBaseApi = iBaseApi;
    }

    /**
     * Implemented by the application so that shared code can ask which app it runs in and which
     * resource values to use.
     */
    public interface IBaseApi {

        //获取当前应用的AppType
        AppTypeEnum getAppType();

        //获取应用的icon
        int getAppIcon();

        //获取应用的logo
        int getAppLogo();

        //获取应用启动过度页背景
        int getAppStartUpBg();

    }
    /**
     * 获取当前应用视频类型
     */
    public VideoTypeEnum getVideoType() {
        return mVideoType;
    }
    /**
     * 设置当前应用视频类型
     */
    public void setVideoType(VideoTypeEnum videoType) {
        mVideoType = videoType;
    }
    /**
     * 判断是否要跳过片尾
     */
    public boolean isNoNeedSkipTail() {
        return mNoNeedSkipTail;
    }
    /**
     * True不需要跳过片尾，false要跳过
     */
    public void setNoNeedSkipTail(boolean isNoNeedSkipTail) {
        this.mNoNeedSkipTail = isNoNeedSkipTail;
    }
    /**
     * 判断爱奇艺是否上报开始数据首播上报/非断点续播上报
     */
    public boolean isNeedReportStartPlay() {
        return mNeedReportStartPlay;
    }

    /**
     * True上报，false不上报
     */
    public void setNeedReportStartPlay(boolean mNeedReportStartPlay) {
        this.mNeedReportStartPlay = mNeedReportStartPlay;
    }
    //投屏所用变量
    private static boolean DLNA_STARTED = false;
    private static HisenseDevice mCurDevice;
    private static ArrayList<HisenseDevice> mDeviceList;
    private static boolean mBreakReconnect = false;
    /**
     * Takes a boxed Boolean that is unboxed into the field, so passing null throws
     * NullPointerException.
     */
    public static void setDLNA_STARTED(Boolean bool) {
        DLNA_STARTED = bool;
    }

    public static Boolean getDLNA_STARTED() {
        return DLNA_STARTED;
    }

    /**
     * Returns the Application stored by init, or null before init.
     */
    public static Context getAppContext() {
        return application;
    }

    // 管理连接状态
    public static void setWifiConnect(boolean isconnect) {
        sIsWifiConnect = isconnect;
    }

    public static HisenseDevice getCurrentDevice() {
        return mCurDevice;
    }

    /**
     * Both branches store the argument unchanged: null clears the list, and a non-null list is
     * kept by reference, not copied, so later changes by the caller show through getDeviceList.
     */
    public static void setDeviceList(ArrayList<HisenseDevice> list) {
        if (list == null)
            mDeviceList = null;
        else
            mDeviceList = list;
    }

    public static ArrayList<HisenseDevice> getDeviceList() {
        return mDeviceList;
    }

    public static boolean getBreakReconnect() {
        return mBreakReconnect;
    }

    public static void setBreakReconnect(boolean breakReconnect) {
        mBreakReconnect = breakReconnect;
    }
    // 广告SDK
    private static AdSdk mAdSdk;

    /**
     * Static holder with no checks; getAdSdk returns null until this is called.
     */
    public static void setAdSdk(AdSdk adSdk) {
        mAdSdk = adSdk;
    }
    public static AdSdk getAdSdk() {
        return mAdSdk;
    }
}
