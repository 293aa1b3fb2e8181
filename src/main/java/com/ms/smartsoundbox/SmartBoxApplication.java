/*
 * Serves as the process-wide Application. In the main process it sets up login, third-party auth,
 * cloud keys, the infrared SDK and a connectivity receiver, then registers itself with
 * SignonManager so that sign-on changes drive the rest. changeSingon caches the sign-on reply and,
 * when logged in, posts START_SERVICE to ServiceStartHandler. Its startPushService schedules a
 * token refresh and restarts the long connection and account syncs. Activity lifecycle callbacks
 * track foreground state in isRunInBackground, which gates a ten-second network check loop that
 * reconnects or resets LongConnManager. Paired sound box ids and the last location are persisted
 * in shared preferences.
 */
package com.ms.smartsoundbox;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.location.Location;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.multidex.MultiDex;

import com.fmxos.platform.FmxosPlatform;
import com.zalmevik.hiphone.webappbase.BaseAppManage;
import com.zalmevik.hiphone.webappbase.login.LoginUtils;
import com.zalmevik.hiphone.webappbase.util.UtilTools;
import com.zalmevik.hitv.hicloud.bean.account.CustomerInfo;
import com.zalmevik.ms.fly2tv.account.SignonManager;
import com.hmct.cloud.sdk.bean.account.SignonReplyInfo;
import com.hzy.tvmao.KookongSDK;
import com.ms.smartsoundbox.cloud.SmartHomeMgrJhl;
import com.ms.smartsoundbox.cloud.longconnect.LongConnManager;
import com.ms.smartsoundbox.cloud.longconnect.WsManager;
import com.ms.smartsoundbox.constant.LogReport;
import com.ms.smartsoundbox.constant.PublicValue;
import com.ms.smartsoundbox.music.MyAuthDelegate;
import com.ms.smartsoundbox.music.QQAccountManager;
import com.ms.smartsoundbox.smarthome.aiotjhk.SmartHomeMgrJhk;
import com.ms.smartsoundbox.soudboxsetup.softap.GlobalSoundBoxIDs;
import com.ms.smartsoundbox.threadpool.ThreadPoolFactory;
import com.ms.smartsoundbox.utils.DeviceMacUtil;
import com.ms.smartsoundbox.utils.LogCat;
import com.ms.smartsoundbox.utils.LogReportManager;
import com.ms.smartsoundbox.utils.Logger;
import com.ms.smartsoundbox.utils.NetworkUtils;
import com.ms.smartsoundbox.utils.SharePreferencesUtil;
import com.ms.smartsoundbox.widget.NetReceiver;
import com.tencent.ai.tvs.LoginProxy;
import com.tencent.ai.tvs.tskm.TVSThirdPartyAuth;
import com.tencent.ai.tvs.tskm.thirdpartyauth.ThirdPartyCp;
import com.tencent.yunxiaowei.dmsdk.cpaa.qqmusic.QQMusicAuthAgent;

import java.lang.ref.WeakReference;
import java.security.SecureRandom;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

public class SmartBoxApplication extends Application implements SignonManager.AccountCallBack {

    private String TAG = SmartBoxApplication.class.getSimpleName();
    /**
     * mInstance and sContext are set only in initApp, so in a process other than the main one
     * getInstance and getAppContext return null.
     */
    private static SmartBoxApplication mInstance;
    private static Context sContext;
    /**
     * Set by changeSingon; startPushService reads its token times, so it must be set before
     * START_SERVICE is handled.
     */
    private SignonReplyInfo mSignonInfo;
    private CustomerInfo mCustomInfo;
    /**
     * Registered for connectivity broadcasts in initApp; other code attaches listeners through
     * addNetCallback and removeNetCallback.
     */
    private NetReceiver mNetReceiver = new NetReceiver();
    /**
     * At most one refresh timer is kept; startPushService cancels the previous one before
     * scheduling a new one.
     */
    private Timer mRefreshTokenTimer;
    private GlobalSoundBoxIDs globalSoundBoxIDs = null;
    /**
     * -1 marks a coordinate not yet loaded from preferences; see getLatitude and getLongtitude.
     */
    private double mLocationLatitude = -1;
    private double mLocationLongtitude = -1;
    public static boolean DEBUG_HCLOUD = false;
    /**
     * When true, startPushService also runs the automatic authorization through SmartHomeMgrJhk
     * after login.
     */
    public static boolean JHL_AUTO_AHTO = true;

    private ServiceStartHandler mHandler;
    public static final boolean PUBLIC_TMP = false;
    public static final boolean TEST_DEV_TMP = false;
    public static boolean AIOT_2_2_AVAL = true;
    public static boolean AIOT_2 = true;
    public static boolean ONLY_TEST_WIFI_SETUP = false;

    /**
     * Starts true so the first started activity counts as entering the app; written by lifecycle
     * callbacks and read by the network check thread.
     */
    private boolean isRunInBackground = true;
    /**
     * Number of activities currently between onStart and onStop.
     */
    private int appCount = 0;
    /**
     * Counts refreshToken calls; static, so shared across the process, and capped at five.
     */
    public static int TokenRefreshTime = 0;

    /**
     * Installs a TLS socket factory with the default trust managers for HttpsURLConnection
     */

    @SuppressLint("TrulyRandom")
    public static void handleSSLHandshake() {
        // Any failure while building the context is swallowed, leaving the previous default socket
        // factory in place.
        try {
            SSLContext sc = SSLContext.getInstance("SSL");
            sc.init(null, null, new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
        } catch (Exception ignored) {
        }
    }

    public static SmartBoxApplication getInstance() {
        return mInstance;
    }

    public static Context getAppContext() {
        return sContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs in every process, before the main-process check below.
        FmxosPlatform.init(this);
        initBackgroundCallBak();

        Logger.i(TAG, " application oncreate");
        // initApp runs only in the process whose name equals the package name, or when the name
        // cannot be found; a process named with a suffix such as package plus ":x" gets no app
        // initialization.
        String processName = getProcessName(this);
        if (processName != null) {
            Logger.d(TAG, processName);
            if (getPackageName().equals(processName)) {
                initApp();
            }
        } else {
            initApp();
        }
    }


    private void initBackgroundCallBak() {
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {
                // The first start after being in background (appCount going from 0 to 1) logs
                // entry and, for a logged-in user, restarts the long connection by stopping it and
                // then calling loginChanged.
                appCount++;
                if (appCount == 1 && isRunInBackground) {
                    LogReport.intoApp();
                    isRunInBackground = false;
                    if (SignonManager.getInstance().isLogin()) {
                        LongConnManager.getInstance().stopLongConnection();
                        LongConnManager.getInstance().loginChanged();
                    }
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {
                // When the last started activity stops, the app is marked background and the usage
                // time from LogReport.exitApp is posted; the !isRunInBackground check keeps this
                // from posting twice.
                appCount--;
                if (appCount <= 0 && !isRunInBackground) {
                    isRunInBackground = true;
                    LogReportManager.getInstance().postUseTime(LogReport.exitApp());
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });
    }

    private boolean isRun(Activity activity) {
        ActivityManager am = (ActivityManager) sContext.getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(100);
        for (ActivityManager.RunningTaskInfo info : list) {
            if (info.topActivity.getPackageName().equals("com.ms.smartsoundbox") || info.baseActivity.getPackageName().equals("com.ms.smartsoundbox")) {
                isRunInBackground = true;
                Logger.d(TAG, " sb app " + info.topActivity.getPackageName() + " is running");
                break;
            }
        }
        return false;
    }

    private void initApp() {
        Logger.i(TAG, " application init");
        // Starts the endless network check on the check pool; its loop sleeps ten seconds before
        // the first check.
        ThreadPoolFactory.getCheckPool().execute(checkNetRunable);
        mInstance = this;
        sContext = this;
        // Third-party login and the music account auth agent are registered before any sign-on
        // callback can need them.
        LoginProxy.getInstance().registerApp(this, "YOUR_WECHAT_APP_ID", "YOUR_QQ_APP_ID", new MyAuthDelegate(this));
        TVSThirdPartyAuth.setupWithWeb();
        TVSThirdPartyAuth.setCpAuthAgent(ThirdPartyCp.QQ_MUSIC, new QQMusicAuthAgent(this, "YOUR_QQMUSIC_APP_ID", "YOUR_QQMUSIC_PRIVATE_KEY", "qqmusic68://", "https://sj.qq.com/myapp/detail.htm?apkName=com.tencent.qqmusic"));
        // Created on the thread running onCreate, so START_SERVICE messages are handled on that
        // thread's looper.
        mHandler = new ServiceStartHandler(this);
        BaseAppManage.getInstance().init(mInstance);
        PublicValue.getInstance().init(sContext);
        //初始化海信云接口
        UtilTools.setAppKeyAndSecret("YOUR_APP_KEY", "YOUR_APP_SECRET");
        // Requests sign-on info with argument 0, the same call used by the refresh timer and
        // refreshToken.
        LoginUtils.getInstance().getSignOnInfo(0);
        SignonManager.getInstance();

        //注册登录监听
        SignonManager.getInstance().addCallBack(this);
        // Registers mNetReceiver for connectivity broadcasts; onTerminate unregisters it.
        registerReceiver();
        // The id passed is the current time in milliseconds followed by the mobile device id, so
        // it differs on every launch; a failed init is only logged.
        boolean success = KookongSDK.init(this, "YOUR_KOOKONG_KEY", System.currentTimeMillis() + PublicValue.getInstance().getMobile_Device_Id());
        if (!success) {
            Logger.e(TAG, "酷控红外初始化失败");
        }
        KookongSDK.setDebugMode(true);


        LogReportManager.getInstance().postAppStart();

    }

    private String getProcessName(Context context) {
        // Returns the name of the process whose pid matches this one, or null if the list is null
        // or no entry matches.
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processInfoList = manager.getRunningAppProcesses();
        if (processInfoList == null) return null;
        for (ActivityManager.RunningAppProcessInfo processInfo : processInfoList) {
            if (processInfo.pid == android.os.Process.myPid() && processInfo.processName != null) {
                return processInfo.processName;
            }
        }
        return null;
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        unRegisterReceiver();
    }

    @Override
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(context);
        // Installs secondary dex files so that classes outside the main dex can load before
        // onCreate runs.
        MultiDex.install(this);
    }

    @Override
    public void changeSingon() {
        // Called by SignonManager when sign-on changes; the cached reply is later read by
        // startPushService and getSignonInfo.
        mSignonInfo = SignonManager.getInstance().getSingonInfo();
        Logger.d(TAG, "changeSingon- refreshToken present: " + (mSignonInfo.getRefreshToken() != null));
        Logger.d(TAG, "changeSingon- customerid: " + mSignonInfo.getCustomerId());
        Logger.i(TAG, " changeSingon- token present :" + (mSignonInfo.getToken() != null));
        if (SignonManager.getInstance().isLogin()) {
            DeviceMacUtil.getInstance().saveMac();
            // On the logged-in path the MAC is saved, the default TLS factory is reinstalled and
            // the smart home token is refreshed before startPushService is scheduled.
            handleSSLHandshake();

            SmartHomeMgrJhl.getInstance(sContext).refreshfToken();

            if (SignonManager.getInstance().isHisenseAccount()) {
                // For these accounts a pending START_SERVICE is dropped and a new one posted 250
                // ms later, so several sign-on changes within 250 ms start the push service once;
                // other accounts post immediately without this merge.
                if (mHandler.hasMessages(ServiceStartHandler.START_SERVICE)) {
                    mHandler.removeMessages(ServiceStartHandler.START_SERVICE);
                }
                mHandler.sendMessageDelayed(mHandler.obtainMessage(ServiceStartHandler.START_SERVICE), 250);
            } else {
                mHandler.sendMessage(mHandler.obtainMessage(ServiceStartHandler.START_SERVICE));
            }
        }
    }

    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(mNetReceiver, filter);
    }

    private void unRegisterReceiver() {
        mNetReceiver.removeAllCallbacks();
        unregisterReceiver(mNetReceiver);
    }

    public void removeNetCallback(NetReceiver.NetCallBack netCallback) {
        mNetReceiver.removeCallback(netCallback);
    }

    public void addNetCallback(NetReceiver.NetCallBack netCallback) {
        mNetReceiver.addCallBack(netCallback);
    }

    private void startPushService() {
        // Needs a logged-in user with a positive customer id; otherwise nothing is scheduled.
        if (SignonManager.getInstance().isLogin() && SignonManager.getInstance().getSingonInfo() != null) {
            int currentUid = SignonManager.getInstance().getSingonInfo().getCustomerId();
            if (currentUid > 0) {
                Logger.d(TAG, " start pushservice, current user: " + currentUid);


                //刷新token逻辑
                if (mRefreshTokenTimer != null) {
                    mRefreshTokenTimer.cancel();
                    mRefreshTokenTimer = null;
                }
                // Replacing the timer cancels any refresh still pending from an earlier login.
                mRefreshTokenTimer = new Timer();
                // Token create time is multiplied by 1000, treating it as seconds, and the expire
                // time by 900, which is 90 percent of it in milliseconds if it is in seconds:
                // created at 1,000 s with a 3,600 s lifetime gives a start of 1,000,000 ms and a
                // refresh at 4,240,000 ms, 54 minutes later.
                Date startTime = new Date(mSignonInfo.getTokenCreateTime() * 1000L);
                Date expireTime = new Date(startTime.getTime() + (mSignonInfo.getTokenExpireTime()) * 900);
                mRefreshTokenTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        Logger.i(TAG, " 刷新token >>>>>>> ");
                        // The timer fires once; this call only requests fresh sign-on info.
                        LoginUtils.getInstance().getSignOnInfo(0);
                    }
                }, expireTime);

                QQAccountManager.getInstance(this).init();
                LongConnManager.getInstance().loginChanged();
                // Music login sync and the smart home auto-auth run off the main thread on the
                // shared pool.
                ThreadPoolFactory.getPool().execute(new Runnable() {
                    @Override
                    public void run() {
                        QQAccountManager.getInstance(sContext).syndQQMusicLoginInfo();
                        if (JHL_AUTO_AHTO) {
                            SmartHomeMgrJhk.getInstance(sContext).autoAuthJHL();
                        }
                    }
                });
            }
        }
    }


    @Override
    public void changeCustomInfo() {
        // Caches the customer info from SignonManager; a null value is stored without logging.
        mCustomInfo = SignonManager.getInstance().getCustomInfo();
        if (mCustomInfo != null) {
            Logger.d(TAG, "changeCustomInfo name ==" + mCustomInfo.getName());
            Logger.d(TAG, "changeCustomInfo mobilephone == " + mCustomInfo.getMobilePhone());
        }
    }

    public SignonReplyInfo getSignonInfo() {
        return mSignonInfo;
    }

    private void initPariedSoundBoxIdsFromLocal() {
        // Missing keys read as empty strings, so globalSoundBoxIDs is non-null after this call.
        String serialid = SharePreferencesUtil.getString("paired_soundbox_jhkdeviceid", "");
        String masterid = SharePreferencesUtil.getString("paired_soundbox_jhldeviceid", "");
        String wifiid = SharePreferencesUtil.getString("paired_soundbox_wifi_id", "");
        String uuid = SharePreferencesUtil.getString("paired_soundbox_uuid", "");
        globalSoundBoxIDs = new GlobalSoundBoxIDs(serialid, masterid, wifiid, uuid);
    }

    public GlobalSoundBoxIDs getGlobalSoundBoxIDs() {
        // Loaded lazily from preferences on first access or after setGlobalSoundBoxIDs(null), in
        // which case the reloaded ids are all empty strings.
        if (globalSoundBoxIDs == null) {
            initPariedSoundBoxIdsFromLocal();
        }
        return globalSoundBoxIDs;
    }

    public void setGlobalSoundBoxIDs(GlobalSoundBoxIDs globalSoundBoxIDs) {
        this.globalSoundBoxIDs = globalSoundBoxIDs;
        Logger.i(TAG, " setGlobalSoundBoxIDs:" + this.globalSoundBoxIDs);
        // A non-null value writes its four ids; null clears all four keys to empty strings while
        // the field stays null.
        if (globalSoundBoxIDs != null) {
            SharePreferencesUtil.putString("paired_soundbox_jhkdeviceid", globalSoundBoxIDs.getJhkdeviceid());
            SharePreferencesUtil.putString("paired_soundbox_jhldeviceid", globalSoundBoxIDs.getJhldeviceid());
            SharePreferencesUtil.putString("paired_soundbox_wifi_id", globalSoundBoxIDs.getWifiid());
            SharePreferencesUtil.putString("paired_soundbox_uuid", globalSoundBoxIDs.getUuid());
        } else {
            Logger.i(TAG, " clear local soundbox ids >>>> ");
            SharePreferencesUtil.putString("paired_soundbox_jhkdeviceid", "");
            SharePreferencesUtil.putString("paired_soundbox_jhldeviceid", "");
            SharePreferencesUtil.putString("paired_soundbox_wifi_id", "");
            SharePreferencesUtil.putString("paired_soundbox_uuid", "");
        }
    }

    public double getLatitude() {
        // -1 means not loaded; the stored string defaults to "-1", so with nothing saved each call
        // reads preferences again and returns -1.
        if (mLocationLatitude == -1) {
            mLocationLatitude = Double.valueOf(SharePreferencesUtil.getString("paired_soundbox_latitude", "-1"));
        }
        return mLocationLatitude;
    }

    public double getLongtitude() {
        if (mLocationLongtitude == -1) {
            mLocationLongtitude = Double.valueOf(SharePreferencesUtil.getString("paired_soundbox_longtitude", "-1"));
        }
        return mLocationLongtitude;
    }

    public void setLocation(Location location) {
        // Each coordinate is written to preferences only when it differs from the cached one;
        // location must not be null.
        if (mLocationLatitude != location.getLatitude()) {
            mLocationLatitude = location.getLatitude();
            SharePreferencesUtil.putString("paired_soundbox_latitude", String.valueOf(mLocationLatitude));
        }
        if (mLocationLongtitude != location.getLongitude()) {
            mLocationLongtitude = location.getLongitude();
            SharePreferencesUtil.putString("paired_soundbox_longtitude", String.valueOf(mLocationLongtitude));
        }
    }


    public void writeLog() {
        // Scans running processes for this pid and starts LogCat only when running in the main
        // package process.
        int pid = android.os.Process.myPid();
        String processName = "";
        ActivityManager manager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo process : manager.getRunningAppProcesses()) {
            if (process.pid == pid) {
                processName = process.processName;
            }
        }
        Log.d(TAG, "application start,processName:" + processName + pid);
        if (processName.equals("com.ms.smartsoundbox")) {
            LogCat.getInstance(pid);
        }
    }


    public void refreshToken() {
        // Each call requests new sign-on info until five calls have been made; later calls do
        // nothing because the counter is not reset here.
        if (TokenRefreshTime< 5) {
            LoginUtils.getInstance().getSignOnInfo(0);
            TokenRefreshTime++;
        }
    }



    /**
     * Holds the application weakly and calls startPushService for START_SERVICE; other message
     * codes are ignored.
     */
    class ServiceStartHandler extends Handler {
        public static final int START_SERVICE = 1;
        private WeakReference<SmartBoxApplication> mContextRef;

        public ServiceStartHandler(SmartBoxApplication context) {
            mContextRef = new WeakReference<>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case START_SERVICE:
                    if (mContextRef != null && mContextRef.get() != null) {
                        mContextRef.get().startPushService();
                    }
                    break;
            }
        }
    }


    Runnable checkNetRunable = new Runnable() {
        @Override
        public void run() {
            // Never exits: an interrupt is printed and the loop continues.
            while (true) {
                try {
                    Thread.sleep(10 * 1000);
                    // Checks run only while an activity is started; in background each cycle just
                    // logs.
                    if (!isRunInBackground) {
                        // The Comparable serves as a callback that receives whether the fixed host
                        // answered.
                        NetworkUtils.isNetWorkAvailableOfGet("www.baidu.com", new Comparable<Boolean>() {
                            @Override
                            public int compareTo(@NonNull Boolean isReachable) {
                                if (isReachable) {
                                    Logger.d(TAG, " net reachable");
                                    if (SignonManager.getInstance().isLogin()) {
                                        int state = LongConnManager.getInstance().getState();
                                        Logger.d(TAG, "长连接状态：" + state);
                                        // A DISCONNECTED state means the connection is not established,
                                        // so a reconnect is requested only for a logged-in user.
                                        if (state == WsManager.DISCONNECTED) {
                                            Logger.e(TAG, "长连接状态：未连接");
                                            Logger.d(TAG, "start check ==============>");
                                            LongConnManager.getInstance().loginChanged();
                                        }
                                    }
                                } else {
                                    Logger.e(TAG, " net not reachable!!");
                                    // When the host is unreachable, a connection that is not
                                    // already DISCONNECTED is stopped and reset. This avoids repeated
                                    // stops while offline.
                                    if (LongConnManager.getInstance().getState() != WsManager.DISCONNECTED) {
                                        LongConnManager.getInstance().stopLongConnection();
                                        LongConnManager.getInstance().loginChanged();
                                    }
                                }
                                return 0;
                            }
                        });
                    } else {
                        Logger.d(TAG, " app is in background");
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    };
}
