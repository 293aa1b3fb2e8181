/*
 * Keeps one lazily built account-session object that mirrors the sign-on and customer info stored
 * by BaseAppManage and passes changes on to registered AccountCallBack listeners. init registers a
 * login-status listener whose login, logout and account-change events refresh the cached fields,
 * push sign-on info into Fly2tvApplication and notify listeners held in a copy-on-write list. The
 * login actions all delegate to LoginUtils.startLogin. A login begun for video chat sets a flag
 * that the next onLogined consumes: it fetches customer info and waits for it, polling in 100 ms
 * steps on pool threads. The cached sign-on info also feeds getSingonInfo and createSignOnFlag,
 * which calls the cloud account service.
 */
package com.zalmevik.ms.fly2tv.account;

import android.app.Activity;
import android.content.pm.PackageManager;

import com.zalmevik.hiphone.webappbase.BaseAppManage;
import com.zalmevik.hiphone.webappbase.bean.SignOnInfo;
import com.zalmevik.hiphone.webappbase.login.LoginStatusManager;
import com.zalmevik.hiphone.webappbase.login.LoginUtils;
import com.zalmevik.hitv.hicloud.bean.account.CustomerInfo;
import com.zalmevik.ms.fly2tv.Fly2tvApplication;
import com.hmct.cloud.sdk.bean.account.SignonReplyInfo;
import com.hmct.cloud.sdk.bean.global.ReplyInfo;
import com.hmct.cloud.sdk.factory.HiCloudServiceFactory;
import com.hmct.cloud.sdk.service.HiCloudAccountService;
import com.ms.smartsoundbox.SmartBoxApplication;
import com.ms.smartsoundbox.threadpool.ThreadPoolFactory;
import com.ms.smartsoundbox.utils.HiCloudSDKWrapper;
import com.ms.smartsoundbox.utils.Logger;
import com.ta.utdid2.android.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class SignonManager {

    /**
     * Set by getInstance and cleared by unInit, so the next getInstance after unInit builds and
     * initialises a fresh instance.
     */
    private static SignonManager signonManager;

    /**
     * Login status codes compared against BaseAppManage.getLoginStatus; isLogin treats only 0 as
     * logged in, so both 1 and 2 count as not logged in.
     */
    public static final int LOGIN = 0;
    public static final int LOGINFAILED = 1;
    public static final int ANONYMOUS = 2;

    private static final String TAG = "SignonManager";

    /**
     * Static, so the cached customer info outlives unInit and is seen by the next instance; it is
     * written by the listener, by getCustomInfo and by pool threads.
     */
    private static CustomerInfo mCustomerInfo;
    private SignOnInfo mSignonInfo;
    /**
     * Copy-on-write list: the dispatch loops iterate a snapshot, so a listener may add or remove
     * callbacks during notification, and pool threads can iterate while others register.
     */
    private List<AccountCallBack> callBack = new CopyOnWriteArrayList<AccountCallBack>();
    private LoginStatusManager.OnLoginStatusChangedListener mListener;

    /**
     * Set to true after the first instance is initialised; unInit leaves it unchanged.
     */
    public static boolean mHasInit = false;

    /**
     * Domain passed to createSignflagByToken in createSignOnFlag; public and reassignable.
     */
    public static String mLogDomainName = "auth.account-service.example";

    /**
     * Set by startLoginByVideoChat and cleared by the next onLogined, which then runs the
     * video-chat customer-info path.
     */
    private boolean mStartLoginByVideoChat;

    private HiCloudAccountService mAccountService;

    /**
     * Result of isHmctAccountExist, taken once in init; it selects the exit behaviour and decides
     * whether getCustomerInfoForVideoChat does anything.
     */
    private boolean isHisenseAccount = false;

    static {
        // Runs once at class load, touching the application singleton before any SignonManager
        // exists.
        SmartBoxApplication.getInstance();
    }

    /**
     * Builds the instance on first use and runs init before returning it, so callers always get an
     * object whose listener is registered and whose cached info is loaded.
     */
    public static SignonManager getInstance() {

        if (signonManager == null) {
            signonManager = new SignonManager();
            signonManager.init();
            mHasInit = true;
        }
        return signonManager;
    }

    /**
     * With the account package installed, exit just reopens the login flow. Otherwise it wipes the
     * stored sign-on and customer info, then requests sign-on info again with argument 0, the same
     * call getSignonInfoFromInternet makes.
     */
    public void exit() {
        if (isHisenseAccount) {
            LoginUtils.getInstance().startLogin();
        } else {
            LoginUtils.getInstance().clearSignAndCustomerInfo();
            LoginUtils.getInstance().getSignOnInfo(0);
        }
    }

    /**
     * Returns true when the package manager knows the named package, since getApplicationInfo
     * throws NameNotFoundException when it does not; the GET_UNINSTALLED_PACKAGES flag also
     * matches apps uninstalled with their data kept.
     */
    public boolean isHmctAccountExist() {
        try {
            SmartBoxApplication.getAppContext().getPackageManager().
                    getApplicationInfo("com.hmct.account", PackageManager.GET_UNINSTALLED_PACKAGES);

            return true;
        } catch(PackageManager.NameNotFoundException e){
            return false;
        }
    }

    private void init() {
        Logger.d(TAG, "init");
        isHisenseAccount = isHmctAccountExist();
        mListener = new LoginStatusManager.OnLoginStatusChangedListener() {
            @Override
            public void onLogined(SignOnInfo signOnInfo) {
                Logger.d(TAG, "onLogined");
                // Reads the stored sign-on info from BaseAppManage rather than from the argument,
                // and publishes it to Fly2tvApplication before notifying listeners, so they see
                // the new value.
                mSignonInfo = BaseAppManage.getInstance().getSignOnInfo();
                Fly2tvApplication.setSignonInfo(mSignonInfo);
                if (callBack != null && callBack.size() > 0) {
                    for (AccountCallBack accountCallBack : callBack) {
                        if (null != accountCallBack) {
                            accountCallBack.changeSingon();
                        }
                    }
                }
                // Runs only for a login started by startLoginByVideoChat, and the flag is cleared
                // first so a later ordinary login skips this. Cached customer info goes straight
                // to startVideoChat; otherwise the info is fetched and awaited.
                if (mStartLoginByVideoChat) {
                    Logger.d(TAG, "从视频通话过来的");
                    mStartLoginByVideoChat = false;
                    if (mCustomerInfo == null) {
                        getCustomerInfoForVideoChat();
                    } else {
                        startVideoChat();
                    }
                }
            }

            @Override
            public void onLoginOut(SignOnInfo signOnInfo) {
                Logger.d(TAG, "onLoginOut");
                // Same refresh and changeSingon notification as onLogined; the token values are
                // only logged.
                mSignonInfo = BaseAppManage.getInstance().getSignOnInfo();
                Fly2tvApplication.setSignonInfo(mSignonInfo);
                if (mSignonInfo != null) {
                    Logger.d(TAG,
                            "onLoginOut TOKEN == "
                                    + mSignonInfo.getToken());
                    Logger.d(TAG,
                            "onLoginOut TOKEN time == "
                                    + mSignonInfo.getTokenExpiredTime());
                } else {
                    Logger.d(TAG, "onLoginOut mSignonInfo == null");
                }
                if (callBack != null && callBack.size() > 0) {
                    for (AccountCallBack accountCallBack : callBack) {
                        if (null != accountCallBack) {
                            accountCallBack.changeSingon();
                        }
                    }
                }

            }

            @Override
            public void onAccountChange(CustomerInfo customerInfo) {
                Logger.d(TAG, "onAccountChange customerInfo == "+customerInfo);
                // Stores the new value even when it is null, and notifies the changeCustomInfo
                // listeners in either case.
                mCustomerInfo = customerInfo;
                if (mCustomerInfo != null) {
                    Logger.d(TAG, "onAccountChange mCustomerInfo != null");
                    Logger.d(TAG, "onAccountChange 昵称 == "
                            + mCustomerInfo.getNickName());
                    Logger.d(TAG, "onAccountChange mobilePhone == "
                            + mCustomerInfo.getMobilePhone());
                }
                if (callBack != null && callBack.size() > 0) {
                    for (AccountCallBack accountCallBack : callBack) {
                        if (null != accountCallBack) {
                            accountCallBack.changeCustomInfo();
                        }
                    }
                }
            }
        };
        // Registered before the initial state is read. Both branches read the stored sign-on info.
        LoginStatusManager
                .registerLoginStatusChangedListener(mListener);

        // A logged-in state loads both sign-on and customer info. Any other status loads only
        // sign-on info, leaving mCustomerInfo to be filled later by getCustomInfo, downCustomInfo
        // or onAccountChange.
        if (isLogin()) {
            Logger.d(TAG, "初始化 实名");
            mSignonInfo = BaseAppManage.getInstance().getSignOnInfo();
            mCustomerInfo = BaseAppManage.getInstance().getCustomerInfo();
        } else {
            Logger.d(TAG, "初始化 匿名");
            mSignonInfo = BaseAppManage.getInstance().getSignOnInfo();
            if (mSignonInfo != null) {
                Logger.d(TAG, "初始化 TOKEN == "
                        + mSignonInfo.getToken());
                Logger.d(TAG, "初始化 TOKEN time == "
                        + mSignonInfo.getTokenExpiredTime());
            } else {
                Logger.d(TAG, "初始化 mSignonInfo == null");
            }
        }

    }

    /**
     * Unregisters the login listener and drops the singleton, so this instance stops receiving
     * login events; a later getInstance registers a new listener.
     */
    public void unInit() {
        Logger.d(TAG, "unInit");
        if (mListener != null) {

            LoginStatusManager.unRegisterLoginStatusChangedListener(mListener);
        }
        signonManager = null;
    }

    /**
     * Skips a callback already present by equals, so adding the same object twice still yields one
     * notification per event.
     */
    public void addCallBack(AccountCallBack accountCallback) {

        if (callBack == null) {
            callBack = new ArrayList<AccountCallBack>();
        }
        if (!callBack.contains(accountCallback)) {
            callBack.add(accountCallback);
        }
    }

    /**
     * Appends without the duplicate check that addCallBack makes, so a callback set twice is
     * notified twice per event.
     */
    public void setCallBack(AccountCallBack accountCallback) {

        if (callBack == null) {
            callBack = new ArrayList<AccountCallBack>();
        }
        callBack.add(accountCallback);
    }

    public interface AccountCallBack {

        public void changeSingon();

        public void changeCustomInfo();
    }

    /**
     * Removes one matching entry and logs whether anything was removed; returns quietly when the
     * list is empty.
     */
    public void removeCallback(AccountCallBack callBack) {
        if (this.callBack == null || this.callBack.size() == 0) {

            return;
        }

        boolean result = this.callBack.remove(callBack);
        Logger.d(TAG, "removeCallback result == " + result);
    }


    /**
     * Returns the cached value, loading it from BaseAppManage only when it is null and isLogin is
     * true; in any other state a missing value stays null.
     */
    public CustomerInfo getCustomInfo() {

        if (mCustomerInfo == null) {
            if (isLogin()) {
                Logger.d(TAG, "登录状态");
                mCustomerInfo = BaseAppManage.getInstance()
                        .getCustomerInfo();
                if (mCustomerInfo == null) {
                    Logger.d(TAG, "保存的登录信息为空");
                } else {
                    Logger.d(TAG,
                            "昵称 == "
                            + mCustomerInfo.getNickName());
                    Logger.d(TAG,
                            "mobilePhone == "
                            + mCustomerInfo.getMobilePhone());
                }
            }
        } else {
            Logger.d(TAG, "mCustomerInfo != null");
            Logger.d(TAG, "昵称 == "
                    + mCustomerInfo.getNickName());
            Logger.d(TAG, "mobilePhone == "
                    + mCustomerInfo.getMobilePhone());
        }

        return mCustomerInfo;
    }

    /**
     * Fetches customer info on a pool thread and returns at once, so mCustomerInfo may still be
     * unset when this returns. Listeners are notified on that worker thread, only for a non-null
     * result, and any exception is logged and not rethrown.
     */
    public void downCustomInfo() {

        Logger.d(TAG, "downCustomInfo");

        ThreadPoolFactory.getPool().execute(new Runnable() {
            @Override
            public void run() {

                try {

                    // Assigns the result even when it is null, overwriting any value cached
                    // earlier.
                    mCustomerInfo = HiCloudSDKWrapper.getAccountService().getCustomerInfo();
                    String mobilePhone = mCustomerInfo != null ? mCustomerInfo.getMobilePhone() : null;
                    Logger.d(TAG, "customerInfo == end getMobilePhone:"+mobilePhone);
                    if (mCustomerInfo != null) {
                        if (callBack != null && callBack.size() > 0) {
                            for (AccountCallBack accountCallBack : callBack) {
                                if (null != accountCallBack) {
                                    accountCallBack.changeCustomInfo();
                                }
                            }
                        }
                    } else {
                        Logger.d(TAG, "customerInfo == null");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.e(TAG, e.toString());
                }
            }
        });
    }

    public void getmSignonInfo() {
        // Logging with a new Exception records the caller's stack trace.
        Logger.d(TAG, "getSignonInfo", new Exception());
        BaseAppManage.getInstance().getSignOnInfo();
    }

    public void getSignonInfoFromInternet() {
        LoginUtils.getInstance().getSignOnInfo(0);
    }

    public void startLogin(Activity activity) {
        LoginUtils.getInstance().startLogin();
    }

    public void startLoginByVideoChat(Activity activity) {
        Logger.d(TAG, "startLoginByVideoChat");
        LoginUtils.getInstance().startLogin();
        // The flag is set after startLogin returns; onLogined later reads it to continue into
        // video chat.
        mStartLoginByVideoChat = true;
    }

    /**
     * Does nothing when the account package exists. Otherwise it starts the async download, then
     * on a pool thread waits at most 40 × 100 ms, about 4 s, for mCustomerInfo to become non-null.
     * checkCustomerInfo runs afterwards even if the value is still null.
     */
    public void getCustomerInfoForVideoChat() {
        Logger.i(TAG, "getCustomerInfoForVideoChat");
        //有可能出现customerInfo返回空的情况，用40次循环限制异常情况
        if (!isHisenseAccount) {
            downCustomInfo();
            // Usually still null here, because downCustomInfo has only queued its fetch; a value
            // cached earlier skips the wait.
            if (mCustomerInfo == null) {
                ThreadPoolFactory.getPool().execute(new Runnable() {
                    @Override
                    public void run() {
                        int count = 0;
                        while (mCustomerInfo == null && count < 40) {
                            count++;
                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        checkCustomerInfo();
                    }
                });
            } else {
                checkCustomerInfo();
            }
        }
    }

    /**
     * Waits only when customer info exists but its phone, email and login name are all empty; a
     * null or filled-in value starts video chat at once.
     */
    private void checkCustomerInfo() {
        if (mCustomerInfo != null &&
                StringUtils.isEmpty(mCustomerInfo.getMobilePhone()) &&
                StringUtils.isEmpty(mCustomerInfo.getEmail()) &&
                StringUtils.isEmpty(mCustomerInfo.getLoginName())) {
            Logger.i(TAG, "customerInfo内容为空，则等待");
            ThreadPoolFactory.getPool().execute(new Runnable() {
                @Override
                public void run() {
                    int count = 0;
                    CustomerInfo info;
                    // Reads the shared field into info once per pass, so all three checks test the
                    // same object even if another thread replaces it. The loop ends once any field
                    // is filled, the value turns null, or 40 passes of 100 ms have run;
                    // startVideoChat runs in every case.
                    while ((info = mCustomerInfo) != null &&
                            StringUtils.isEmpty(info.getMobilePhone()) &&
                            StringUtils.isEmpty(info.getEmail()) &&
                            StringUtils.isEmpty(info.getLoginName())
                            && count < 40) {
                        count++;
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    startVideoChat();
                }
            });
        } else {
            startVideoChat();
        }
    }
    /**
     * Queries the status on every call instead of caching it, so the result follows changes made
     * elsewhere; the raw status is logged when not logged in.
     */
    public boolean isLogin() {

        if (BaseAppManage.getInstance().getLoginStatus() == LOGIN) {
            Logger.d(TAG, "isLogin 登录状态");
            return true;
        } else {
            Logger.d(TAG, "isLogin 匿名状态" + BaseAppManage.getInstance().getLoginStatus());
            return false;
        }
    }

    public boolean isHisenseAccount() {
        return isHisenseAccount;
    }

    public void Login(Activity activity) {
        LoginUtils.getInstance().startLogin();
    }

    /**
     * Same single delegation as startLogin and Login.
     */
    public void openSelfAccount(Activity activity) {
        LoginUtils.getInstance().startLogin();
    }

    private void startVideoChat() {
    }

    /**
     * Creates the account service from the factory on first use and reuses it afterwards.
     */
    private HiCloudAccountService getmAccountService() {

        if (mAccountService == null){
            mAccountService = HiCloudServiceFactory.getHiCloudAccountService();
        }
        return mAccountService;
    }

    /**
     * Copies the cached sign-on info into a new reply object, and returns an empty one rather than
     * null when nothing is cached. The customer and subscriber IDs must be decimal integer
     * strings, e.g. "12345", or Integer.parseInt throws NumberFormatException.
     */
    public SignonReplyInfo getSingonInfo() {
        SignonReplyInfo mSignonReplyInfo = new SignonReplyInfo();
        if (mSignonInfo != null) {
            mSignonReplyInfo.setCustomerId(Integer.parseInt(mSignonInfo.getCustomerId()));
            mSignonReplyInfo.setLoginName(mSignonInfo.getLoginName());
            mSignonReplyInfo.setSubscriberId(Integer.parseInt(mSignonInfo.getSubscriberId()));
            mSignonReplyInfo.setToken(mSignonInfo.getToken());
            mSignonReplyInfo.setTokenCreateTime(mSignonInfo.getTokenCreateTime());
            mSignonReplyInfo.setRefreshToken(mSignonInfo.getRefreshToken());
            mSignonReplyInfo.setRefreshTokenExpiredTime(mSignonInfo.getRefreshTokenExpiredTime());
            mSignonReplyInfo.setTokenExpireTime(mSignonInfo.getTokenExpiredTime());
        }
        return mSignonReplyInfo;
    }

    /**
     * Builds the request map with deviceId and devSerial, adding accessToken only when sign-on
     * info is cached, then calls createSignflagByToken on the lazily created service with
     * mLogDomainName and false. Null arguments go into the HashMap as null values.
     */
    public ReplyInfo createSignOnFlag(String deviceId, String devSerial) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("deviceId", deviceId);
        params.put("devSerial", devSerial);
        if (mSignonInfo != null) {
            params.put("accessToken", mSignonInfo.getToken());
        }
        Logger.e(TAG, "mAccountService: "+ mAccountService);
        if (mAccountService == null){
            mAccountService = getmAccountService();
        }
        return mAccountService.createSignflagByToken(mLogDomainName,false,params);
    }
}
