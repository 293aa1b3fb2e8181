/*
 * Signs the device's account in, keeps the resulting token state and publishes it to the rest of
 * the app. One of three paths is chosen per round. If the account package was found at
 * construction, a bound AIDL service is asked for a token. Otherwise, a saved refresh token is
 * exchanged through the cloud SDK, or, failing that, the account library runs a blocking signon.
 * Every path writes into the shared `reply` object and persists a copy through SettingUtils. Then
 * checkReply pushes the values into BaseAppManage, notifies LoginStatusManager and, after a
 * success, loads customer info. Failures retry with sleeps of 2, 4 and 8 seconds.
 */
package com.zalmevik.hiphone.webappbase.login;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.zalmevik.hiphone.webappbase.BaseAppManage;
import com.zalmevik.hiphone.webappbase.R;
import com.zalmevik.hiphone.webappbase.bean.AppTypeEnum;
import com.zalmevik.hiphone.webappbase.bean.SignOnInfo;
import com.zalmevik.hiphone.webappbase.util.Const;
import com.zalmevik.hiphone.webappbase.util.JsonParseUtil;
import com.zalmevik.hiphone.webappbase.util.SettingUtils;
import com.zalmevik.hiphone.webappbase.util.UtilTools;
import com.zalmevik.hitv.hicloud.account.AccountApplication;
import com.zalmevik.hitv.hicloud.account.common.HiAccountCallBack;
import com.zalmevik.hitv.hicloud.account.common.SignonInfo;
import com.zalmevik.hitv.hicloud.bean.account.CustomerInfo;
import com.zalmevik.hitv.hicloud.bean.account.SignonReplyInfo;
import com.zalmevik.hitv.hicloud.bean.global.ErrorInfo;
import com.zalmevik.hitv.hicloud.service.HiCloudAccountService;
import com.zalmevik.hitv.hicloud.util.DeviceConfig;
import com.zalmevik.hitv.util.CommonTools;
import com.hmct.account.aidl.IHmctAccountService;
import com.hmct.account.aidl.IQueryTokenListener;
import com.hmct.account.aidl.TokenInfo;
import com.hmct.cloud.sdk.factory.HiCloudServiceFactory;

import java.util.HashMap;

/**
 * Process-wide singleton: its retry counters, flags and `reply` live on the one instance from
 * getInstance, while published results live in BaseAppManage.
 */
public class LoginUtils {
    private static final String TAG = "LoginUtils";
    public static final String ACTION_HMCT_ACCOUNT_LOGOUT = "action.hmct.account.logout";// 广播action
    public static final String ACTION_HMCT_ACCOUNT_CHANGE = "action.hmct.account.change";// 广播action
    public static String ACTION_ACCOUNT_INFO_CHANGE = "";
    /**
     * Compared with the refresh call's error code in getSignOnInfoWithRefreshToken; a match wipes
     * the saved sign-on and customer info and restarts a round from zero.
     */
    public static String TOKEN_INVALID = "202010";
    public static final String ACTION_USERINFO_CHANGE = "com.zalmevik.hitv.hicloud.account.UPDATE_PIC";
    public static final String ACTION_LOGIN = "com.zalmevik.hitv.hicloud.account.NEW_CUSTOMER";
    public static final String ACTION_LOGOUT = "com.zalmevik.hitv.hicloud.account.LOGOUT";

    /**
     * Created lazily by getInstance; later calls return this same object.
     */
    private static LoginUtils loginUtils;
    /**
     * Set in onServiceConnected and cleared on disconnect; while null, the AIDL path binds first
     * and lets the connection callback issue the token request.
     */
    private IHmctAccountService mService;// aidl
    /**
     * Computed once in the constructor; for the life of the instance it decides whether the AIDL
     * path is used instead of the refresh-token or library paths.
     */
    private boolean isExist = false;
    private static HiCloudAccountService mHiCloudAccountService;

    /**
     * Set true by each successful token path; checkReply reads it after publishing, calls
     * getCustomerInfo once and resets it.
     */
    private boolean mNeedGetCustomerInfo = false;
    /**
     * When true, the next checkReply that sees a failed or tokenless reply returns at once and
     * clears the flag. checkReply sets it after wiping stored info so that the restarted round
     * does not retry again.
     */
    private boolean mNotNeedRetry = false;
    private int mRefreshTokenCount = 0;
    private static final int TIME_RETRY = 2000;
    /**
     * Message code handled on the main looper; handling only starts getSignOnInfo(0), which moves
     * the network work onto a new thread.
     */
    public static final int REFRESH_SIGNON = 1000;
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REFRESH_SIGNON:
                    getSignOnInfo(0);
                    break;
            }
        }
    };

    /**
     * The package check happens only here, so installing or removing the account package later
     * does not change the path chosen.
     */
    private LoginUtils() {
        isExist = UtilTools.checkAppStatus("com.hmct.account");
    }

    public static LoginUtils getInstance() {
        if (loginUtils == null) {
            loginUtils = new LoginUtils();
        }
        return loginUtils;
    }

    /**
     * Connecting wraps the binder and immediately requests a token with mQueryListener as the
     * callback, so binding by itself starts a sign-on. Disconnecting clears mService so the next
     * request rebinds.
     */
    private ServiceConnection mServiceConn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            print("[onServiceConnected]disconnect");
            mService = null;
            isGettingSignOnWithAccount = false;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            print("[onServiceConnected]connect");
            mService = IHmctAccountService.Stub.asInterface(service);
            try {
                // When this gate fails, no request is sent and the in-progress flag is cleared so
                // nothing stays marked as pending.
                if (BaseAppManage.isSafe()) {
                    print("[onBind]getHmctToken");
                    mService.getHmctToken(getAppKey(), getAppSecret(), mQueryListener);
                } else {
                    isGettingSignOnWithAccount = false;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    };
    /**
     * Returns the running platform API level.
     */
    private static int getSysVersion() {
        int currentapiVersion = android.os.Build.VERSION.SDK_INT;
        return currentapiVersion;
    }

    /**
     * The result arrives asynchronously through mServiceConn. If the application object is still
     * null, nothing is bound and no callback follows.
     */
    public void bindService() {
        if (isExist) {
            // 绑定服务端的service
            Intent intent = new Intent("com.hmct.account.AIDL_HMCT_ACCOUNT");
            // 新版本必须显式绑定服务
            if (BaseAppManage.application != null) {
                // From API 21 bindService rejects an intent that names only an action; setting the
                // package makes it explicit.
                if (getSysVersion() >= 21) {
                    intent.setPackage("com.hmct.account");
                }
                boolean isSucess = BaseAppManage.application.bindService(intent, mServiceConn,
                    Context.BIND_AUTO_CREATE);
                if (isSucess) {
                    print("[onCreate]bindService success");
                } else {
                    print("[onCreate]bindService failed");
                }
            }

        } else {
            isGettingSignOnWithAccount = false;
        }
    }

    /**
     * Uses the same isExist and application checks as bindService, so it only unbinds what
     * bindService could have bound.
     */
    public void unbindService() {
        if (isExist && BaseAppManage.application != null) {
            BaseAppManage.application.unbindService(mServiceConn);
        }
    }

    /**
     * Verbose log with a fixed prefix, used for the AIDL traces.
     */
    private static void print(String text) {
        Log.v(TAG, "[aidltest]" + text);
    }

    /**
     * Receives results for both getHmctToken and loginAccount. A null result, an error code other
     * than "0" or a missing reply counts as failure. Failures are retried through the service up
     * to three times. After that, the code falls back to the library signon on a new thread.
     */
    private IQueryTokenListener mQueryListener = new IQueryTokenListener.Stub() {

        @Override
        public void onResult(TokenInfo res) throws RemoteException {
            isGettingSignOnWithAccount = false;
            print("[onResult]info=" + res);
            if (res == null || !("0".equals(res.getErrcode())) || res.getReplayInfo() == null) {
                if (mAccountTryCount < 3) {
                    try {
                        // Sleep length is 2^(count+1) seconds: count 0 gives 2 s, 1 gives 4 s, 2
                        // gives 8 s. It blocks the thread delivering this callback.
                        Thread.sleep(power(2, mAccountTryCount+1) * 1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // The counter is reset to 0 only in getSignOnInfoInTread, so a failure after
                    // startLogin continues from whatever count is left.
                    mAccountTryCount++;
                    getSignOnInfoWithAccount();
                } else {
                    new Thread() {
                        @Override
                        public void run() {
                            // Runs on its own thread because getSignOnInfoWithLib sleeps and polls
                            // until the library answers.
                            getSignOnInfoWithLib(0);
                        }
                    }.start();
                }
            } else {
                SignonReplyInfo replayInfo = res.getReplayInfo();
                if (replayInfo != null) {
                    failCount = 0;
                    // Clears the stored avatar; getCustomerInfo, triggered through checkReply
                    // below, sets it again from the fetched profile.
                    setCustomerPicUrl("");
                    Log.d(TAG, "SignonReplyInfo getLoginName :" + replayInfo.getLoginName()
                            + " getSubscriberId :" + replayInfo.getSubscriberId()+ " getCustomerId :" +
                            replayInfo.getCustomerId() + " getTokenExpireTime :" + replayInfo.getTokenExpireTime());
                    String loginName = replayInfo.getLoginName();
                    String token = replayInfo.getToken();
                    // An empty login name gives status 2, otherwise 0. The status is set before
                    // setReplyInfo, which leaves the reply's status as it is.
                    if (TextUtils.isEmpty(loginName)) {
                        reply.setLoginStatus(2);
                    } else {
                        reply.setLoginStatus(0);

                    }
                    setReplyInfo(token, replayInfo.getTokenExpireTime(), replayInfo.getTokenCreateTime(),
                        replayInfo.getRefreshToken(), replayInfo.getRefreshTokenExpiredTime(),replayInfo.getCustomerId(),
                        replayInfo.getSubscriberId(), replayInfo.getLoginName());
                    isGettingSignOnWithAccount = false;
                    mNeedGetCustomerInfo = true;
                    // A null info means checkReply never retries here; on success it publishes
                    // `reply` and loads customer info.
                    checkReply(null, 0);
                }
            }
        }
    };

    /**
     * Runs a full sign-on round on a background thread.
     */
    public void refreshUserInfo() {
        getSignOnInfo(0);
    }

    /**
     * With the account package, asks the bound service to run its login, and the result comes to
     * mQueryListener. If the service is unbound or the call throws, it only binds, and the
     * connection then requests a token rather than calling loginAccount.
     */
    public void startLogin() {
        if (isExist) {
            if (mService != null) {
                try {
                    mService.loginAccount(getAppKey(), getAppSecret(), mQueryListener);
                } catch (Exception e) {
                    e.printStackTrace();
                    bindService();
                }
            } else {
                bindService();
            }

        } else {
            // Without the account package, opens the web page matching the current status: the
            // logged-in page for 0, the anonymous page otherwise.
            if(BaseAppManage.appManage.getLoginStatus() == 0){
                UtilTools.openWebViewWithType(BaseAppManage.application, AppTypeEnum.ACCOUNT_LOGINED, BaseAppManage.application.getResources().getString(R.string.default_url_logined));
            }else{
                UtilTools.openWebViewWithType(BaseAppManage.application, AppTypeEnum.ACCOUNT_ANONYMOUS, BaseAppManage.application.getResources().getString(R.string.default_url_anonymous));
            }

        }
    }

    /**
     * Only status 0 fetches a profile. Anything else clears the names, phone, avatar and cached
     * profile, and notifies listeners with null.
     */
    public void getCustomerInfo() {
        if(BaseAppManage.appManage.getLoginStatus()==0){
            // The Throwable is only built to log the caller's stack; nothing is thrown.
            Log.d(TAG,"getCustomerInfo "+Log.getStackTraceString(new Throwable()));
            new Thread() {
                @Override
                public void run() {
                    HiCloudAccountService instance = HiCloudAccountService.getService(
                            BaseAppManage.appManage.accountSDKInfo);
                    // Network fetch with the token held in accountSDKInfo, so it relies on
                    // setBaseAppManageValue having run first.
                    CustomerInfo customerInfo = instance.getCustomerInfo();
                    if(customerInfo == null){
                        // If the fetch gives nothing, the last cached JSON profile is used
                        // instead.
                        String info = SettingUtils.getCustomerInfo(BaseAppManage.application);
                        customerInfo = JsonParseUtil.getObjectFromJson(info, CustomerInfo.class);
                    }
                    if (customerInfo != null) {
                        processCustomerInfo(customerInfo);
                    }
                    // Listeners are notified whether or not a profile was found; they receive null
                    // when neither source gave one.
                    LoginStatusManager.notifyAccountStatusChanged(customerInfo);
                }
            }.start();
        }else {//No login
            Log.d(TAG,"getCustomerInfo reset");
            BaseAppManage.appManage.setLoginName("");
            BaseAppManage.appManage.setNickName("");
            BaseAppManage.appManage.setPhoneNumber("");
            setCustomerPicUrl("");
            SettingUtils.saveCustomerInfo(BaseAppManage.application,"");
            LoginStatusManager.notifyAccountStatusChanged(null);
        }

    }

    /**
     * The phone falls back from the phone number to the mobile phone. registerType picks the
     * displayed login name: 1 uses that phone, 2 the email, anything else the profile's login
     * name. The profile is cached as JSON so later rounds can restore it offline.
     */
    private void processCustomerInfo(CustomerInfo customerInfo) {
        String phoneNumber = customerInfo.getPhoneNumber();
        if(TextUtils.isEmpty(phoneNumber)) {
            phoneNumber = customerInfo.getMobilePhone();
        }
        BaseAppManage.appManage.setPhoneNumber(phoneNumber);
        int registerType = customerInfo.getRegisterType();
        if (registerType == 1) {
            BaseAppManage.appManage.setLoginName(phoneNumber);
        }else if (registerType == 2) {
            BaseAppManage.appManage.setLoginName(customerInfo.getEmail());
        }else {
            BaseAppManage.appManage.setLoginName(customerInfo.getLoginName());
        }
        BaseAppManage.appManage.setNickName(customerInfo.getNickName());
        setCustomerPicUrl(customerInfo.getPicUrl());
        Log.d(TAG,"customerInfo loginName:"+customerInfo.getLoginName()
                +" pic:"+customerInfo.getPicUrl()+" registerType:"+registerType+" phone:"+phoneNumber);
        BaseAppManage.getInstance().setCustomerInfo(customerInfo);
        SettingUtils.saveCustomerInfo(BaseAppManage.application, JsonParseUtil.getJsonStringFromObject(customerInfo));
    }

    private String getAppKey() {
        // Read through UtilTools on every call, not cached.
        String appKey = UtilTools.getAAAppkey(BaseAppManage.application);
        Log.d(TAG, "getAppKey:" + appKey);
        return appKey;
    }

    private String getAppSecret() {
        String appSecret = UtilTools.getAAAppsecret(BaseAppManage.application);
        // Only the key's value is logged; the secret is fetched but not printed.
        Log.d(TAG, "getAppSecret");
        return appSecret;
    }

    /**
     * Kept in step with BaseAppManage.userProfilePic by setCustomerPicUrl.
     */
    private String customerPicUrl;
    public String getCustomerPicUrl() {
        return customerPicUrl;
    }

    public void setCustomerPicUrl(String customerPicUrl) {
        this.customerPicUrl = customerPicUrl;
        BaseAppManage.userProfilePic = customerPicUrl;
    }

    /**
     * Reports whether the account package was found when the singleton was built.
     */
    public boolean isHisenseAccount() {
        Log.d(TAG, "isHisenseAccount:" + LoginUtils.getInstance().isExist);
        return LoginUtils.getInstance().isExist;
    }

    /**
     * Lets callers stop the next failure in checkReply from retrying; checkReply clears the flag
     * once used.
     */
    public void setNotNeedRetry(boolean notNeedRetry) {
        this.mNotNeedRetry = notNeedRetry;
    }

    /**
     * Each call starts a new thread. retryCount goes through to the refresh path and checkReply,
     * which stop retrying at 3.
     */
    public void getSignOnInfo(final int retryCount) {
        Log.d(TAG, "getSignOnInfo retryCount:" + retryCount + " isNetworkFlag:" + BaseAppManage.getInstance().isNetworkFlag());
        new Thread(){
            @Override
            public void run() {
                getSignOnInfoInTread( retryCount);
            }
        }.start();

    }
    /**
     * Restores the cached sign-on into BaseAppManage before any network check, so the app has the
     * last known values even offline.
     */
    private void getSignOnInfoInTread( int retryCount) {
        String signInfo = SettingUtils.getSignInfo(BaseAppManage.application);
        Log.d(TAG,"SettingUtils getSignOnInfo empty:" + TextUtils.isEmpty(signInfo));
        SignOnInfo info = null;
        if(!TextUtils.isEmpty(signInfo)) {
            info = JsonParseUtil.getObjectFromJson(signInfo, SignOnInfo.class);
        }
        if (info!=null) {
            setBaseAppManageValue(info, info.getLoginStatus(), info.getToken(), info.getTokenExpiredTime(),
                    info.getTokenCreateTime(), info.getRefreshToken(),
                    info.getCustomerId(), info.getSubscriberId(), info.getLoginName(),
                    info.getTokenInvalidateTime(), info.getRefreshTokenInvalidateTime());
            String customerInfo = SettingUtils.getCustomerInfo(BaseAppManage.application);
            BaseAppManage.getInstance().setCustomerInfo(JsonParseUtil.getObjectFromJson(customerInfo,CustomerInfo.class));
        }
        // With no network the restored values stay as they are, and no retry is scheduled.
        if (!BaseAppManage.getInstance().isNetworkFlag())
            return;

        if (isExist) {
            // Each new round resets the AIDL retry counter used by mQueryListener.
            mAccountTryCount = 0;
            getSignOnInfoWithAccount();
        } else if (info!= null && !TextUtils.isEmpty(info.getRefreshToken())) {// 存在refresh token ,刷新token，不取lib
            getSignOnInfoWithRefreshToken(info, retryCount);
        } else {
            Log.d(TAG, "isExist:" +isExist);
            // The library path keeps its own try count, starting from 0.
            getSignOnInfoWithLib(0);
        }
    }
    /**
     * When `reply` is missing, failed (status 1) or tokenless, this first tries to recover from
     * the stored info. It then publishes whatever `reply` holds. The retry and wipe branches do
     * not return, so the publishing step below still runs with the current `reply`.
     */
    private void checkReply(SignOnInfo info, int retryCount) {
        if (reply == null || reply.getLoginStatus() == 1
            || TextUtils.isEmpty(reply.getToken())) {
            Log.d(TAG, "getSignOnInfo mNotNeedRetry：" + mNotNeedRetry);
            if(mNotNeedRetry) {
                mNotNeedRetry = false;
                return;
            }
            if (info != null) {
            Log.d(TAG, "getSignOnInfo info getTokenInvalidateTime：" + info.getTokenInvalidateTime()
                + " currentTimeMillis：" + System.currentTimeMillis() + " getTokenExpiredTime：" + info.getTokenExpiredTime());
            // The stored token is reused while more than a third of its lifetime remains. Example:
            // an expiry of 7200 s gives a threshold of 7200*1000/3 = 2,400,000 ms; 3,000,000 ms
            // left passes and returns early.
            if (info.getTokenInvalidateTime() - System.currentTimeMillis() > info.getTokenExpiredTime() * 1000L / 3) {
                setBaseAppManageValue(info, info.getLoginStatus(), info.getToken(), info.getTokenExpiredTime(),
                    info.getTokenCreateTime(), info.getRefreshToken(),
                    info.getCustomerId(), info.getSubscriberId(), info.getLoginName(),
                    info.getTokenInvalidateTime(), info.getRefreshTokenInvalidateTime());
                String customerInfo = SettingUtils.getCustomerInfo(BaseAppManage.application);
                BaseAppManage.getInstance().setCustomerInfo(JsonParseUtil.getObjectFromJson(customerInfo,CustomerInfo.class));
                // Replaces the shared `reply` object with the stored one; later setReplyInfo calls
                // write into this object.
                this.reply = info;
                return;
            }
            Log.d(TAG, "getSignOnInfo retryCount：" + retryCount);
            // The count goes up before the sleep, so the waits are 2, 4 and 8 s for retries 1 to
            // 3. The retry runs on a new thread while this one carries on.
            if (retryCount < 3) {
                retryCount++;
                try {
                    Thread.sleep(power(2, retryCount)* 1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                }
                getSignOnInfo(retryCount);
            } else {
                Log.d(TAG, "getSignOnInfo info getRefreshTokenInvalidateTime：" + info.getRefreshTokenInvalidateTime()
                    + " currentTimeMillis：" + System.currentTimeMillis());
                // After three retries, the stored data is kept as long as the refresh token's
                // expiry time is still in the future.
                if(info.getRefreshTokenInvalidateTime() - System.currentTimeMillis() > 0) {
                    setBaseAppManageValue(info, info.getLoginStatus(), info.getToken(), info.getTokenExpiredTime(),
                            info.getTokenCreateTime(), info.getRefreshToken(),
                            info.getCustomerId(), info.getSubscriberId(), info.getLoginName(),
                            info.getTokenInvalidateTime(), info.getRefreshTokenInvalidateTime());
                    String customerInfo = SettingUtils.getCustomerInfo(BaseAppManage.application);
                    BaseAppManage.getInstance().setCustomerInfo(JsonParseUtil.getObjectFromJson(customerInfo,CustomerInfo.class));
                    this.reply = info;
                    return;
                }
                // Otherwise, the saved data is wiped and one more round starts. mNotNeedRetry
                // makes that round's first failure stop at the flag check.
                SettingUtils.saveSignInfo(BaseAppManage.application, "");
                SettingUtils.saveCustomerInfo(BaseAppManage.application, "");
                mNotNeedRetry = true;
                getSignOnInfo(0);
            }
            }
        }

        if (reply != null) {
            // Creation time and expiry are in seconds, so their sum is scaled to milliseconds.
            // Example: created at 1000 s with a 200 s expiry gives 1,200,000 ms.
            long tokenInvalidateTime = (reply.getTokenCreateTime() + reply.getTokenExpiredTime()) * 1000L;//超时的时间点
            // The refresh token's expiry is counted from now, not from the creation time.
            long refreshTokenInvalidateTime = System.currentTimeMillis() + reply.getRefreshTokenExpiredTime() * 1000L;
            Log.d(TAG, "getSignOnInfo reply getLoginStatus：" + reply.getLoginStatus() + " getLoginName：" + reply.getLoginName()
                    + " getCustomerId：" + reply.getCustomerId()
                    + " getSubscriberId：" + reply.getSubscriberId()
                    + " getTokenExpiredTime：" + reply.getTokenExpiredTime()
                    + " tokenInvalidateTime：" + tokenInvalidateTime
                    + " refreshTokenInvalidateTime：" + refreshTokenInvalidateTime);
            setBaseAppManageValue(reply, reply.getLoginStatus(), reply.getToken(), reply.getTokenExpiredTime(),
                    reply.getTokenCreateTime(), reply.getRefreshToken(),
                    reply.getCustomerId(), reply.getSubscriberId(), reply.getLoginName(),
                    tokenInvalidateTime, refreshTokenInvalidateTime);
            // Only status 0 is announced as logged in; 1 and 2 both notify false.
            if (reply.getLoginStatus() == 0) {
                LoginStatusManager.notifyLoginStatusChanged(true,reply);
            }else {
                LoginStatusManager.notifyLoginStatusChanged(false,reply);
            }
        } else {
            Log.d(TAG, "reply = null");
        }
        // Runs after publishing because getCustomerInfo checks the login status that
        // setBaseAppManageValue just stored.
        if (mNeedGetCustomerInfo) {
            LoginUtils.getInstance().getCustomerInfo();
            mNeedGetCustomerInfo = false;
        }
    }

    /**
     * Copies one sign-on state into BaseAppManage and its accountSDKInfo. The token is set both on
     * BaseAppManage and on the SDK info that getCustomerInfo uses.
     */
    private void setBaseAppManageValue(SignOnInfo info, int loginStatus, String token, int tokenExpiredTime, long tokenCreateTime,
                                       String refreshToken, String customerId, String subscriberId, String loginName,
                                       long tokenInvalidateTime, long refreshTokenInvalidateTime) {
        BaseAppManage.getInstance().setSignOnInfo(info);
        BaseAppManage.getInstance().accountSDKInfo.setToken(token);
        BaseAppManage.getInstance().accountSDKInfo.setLoginName(loginName);
        BaseAppManage.getInstance().setLoginStatus(loginStatus);
        BaseAppManage.getInstance().setToken(token,tokenExpiredTime,tokenInvalidateTime);
        BaseAppManage.getInstance().setRefreshToken(refreshToken);
        BaseAppManage.getInstance().setSubscriberId(String.valueOf(subscriberId));
        BaseAppManage.getInstance().setCustomerId(String.valueOf(customerId));
        BaseAppManage.getInstance().setTokenCreateTime(tokenCreateTime);
        BaseAppManage.getInstance().setTokenInvalidateTime(tokenInvalidateTime);
        BaseAppManage.getInstance().setRefreshTokenInvalidateTime(refreshTokenInvalidateTime);
    }

    /**
     * Returns whatever setBaseAppManageValue stored last; it can be null after
     * clearSignAndCustomerInfo.
     */
    public SignOnInfo getCurrentSignOnInfo() {
        return BaseAppManage.getInstance().getSignOnInfo();
    }

    /**
     * A blocking network exchange of the refresh token, meant to run on the round's background
     * thread.
     */
    private void getSignOnInfoWithRefreshToken(SignOnInfo info, int retryCount) {
        Log.d(TAG, "getSignOnInfoWithRefreshToken");

        com.hmct.cloud.sdk.bean.account.SignonReplyInfo tokenInfo = getTokenByRefreshToken(info.getRefreshToken());
        int replyStatus = tokenInfo.getReply();

        if (replyStatus == 0) {
            // A reply without a new refresh token gives status 2, otherwise 0. The status is set
            // before setReplyInfo, which leaves it unchanged.
            reply.setLoginStatus(TextUtils.isEmpty(tokenInfo.getRefreshToken())?2:0);
            setReplyInfo(tokenInfo.getToken(),tokenInfo.getTokenExpireTime(),tokenInfo.getTokenCreateTime(),tokenInfo.getRefreshToken(),tokenInfo.getRefreshTokenExpiredTime(),tokenInfo.getCustomerId(),tokenInfo.getSubscriberId(),tokenInfo.getLoginName());
            mNeedGetCustomerInfo = true;
            checkReply(info, retryCount);
        } else {
            Log.d(TAG, "info.ErrorCode = " + tokenInfo.getError().getErrorCode() + " ErrorName " + tokenInfo.getError().getErrorName());
            // Wiping the saved sign-on removes the refresh token, so the restarted round falls
            // through to the library path.
            if (tokenInfo.getError().getErrorCode().equals(TOKEN_INVALID)) {
                SettingUtils.saveSignInfo(BaseAppManage.application, "");
                SettingUtils.saveCustomerInfo(BaseAppManage.application, "");
                getSignOnInfo(0);
            } else {
                // Other errors leave `reply` as it was, and checkReply decides between reusing the
                // stored info and retrying.
                checkReply(info, retryCount);
            }
        }
    }

    /**
     * Marks an AIDL request as in progress. When bound, the token request is sent now; otherwise
     * binding is started and onServiceConnected sends it.
     */
    private void getSignOnInfoWithAccount() {
        Log.d(TAG, "getSignOnInfoWithAccount ");
        isGettingSignOnWithAccount = true;
        if (mService != null) {
            if (BaseAppManage.isSafe()) {
                print("[onBind]getHmctToken getSignOnInfo");
                try {
                    mService.getHmctToken(getAppKey(), getAppSecret(), mQueryListener);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            } else {
                isGettingSignOnWithAccount = false;
            }
        } else {
            bindService();
        }
    }

    /**
     * Raises by repeated halving of the exponent. Example: power(2, 3) = power(2, 1) * 2 *
     * power(2, 1) = 8. Callers pass exponents from 1 to 3.
     */
    private int power(int a, int b){
        if(b == 1) {
            return a;
        }
        if(b%2 == 0) {
            return power(a, b/2) * power(a, b/2);
        }else {
            return power(a,b/2) * a * power(a,b/2);
        }
    }

    /**
     * Set when an AIDL request starts; cleared when a result arrives, the service disconnects, the
     * gate blocks, or the library path finishes.
     */
    private boolean isGettingSignOnWithAccount = false;
    /**
     * Counts service-side token retries in mQueryListener, up to three before the library
     * fallback.
     */
    private int mAccountTryCount = 0;
    private int failCount = 0;
    /**
     * Blocks the calling thread while polling and sleeping, and returns the shared `reply`. Names
     * are cleared up front so nothing stale shows while signing on.
     */
    public SignOnInfo getSignOnInfoWithLib( int tryCount) {
        Log.d(TAG, "getSignOnInfoWithLib tryCount:" + tryCount);
        BaseAppManage.appManage.setLoginName("");
        BaseAppManage.appManage.setNickName("");
        int status;
        // 登录
        try {
            // If any of these three checks fails, `reply` is marked failed (status 1) and returned
            // without calling checkReply, so no status notification is sent.
            if (!BaseAppManage.appManage.isNetworkFlag() || !BaseAppManage.isSafe() || ActivityCompat.checkSelfPermission(BaseAppManage.application,
                        Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_DENIED) {
                status = 1;
                reply.setLoginStatus(status);
                isGettingSignOnWithAccount = false;
                return reply;
            }
            AccountApplication app = AccountApplication.getInstance(BaseAppManage.application,
                    DeviceConfig.getPhoneDeviceId(BaseAppManage.application), null,  getAppKey(), getAppSecret());
            // Set before signon and cleared by either callback; the loop below polls it every 40
            // ms.
            islogon = true;
            app.signon(new HiAccountCallBack() {

                @Override
                public void onSuccess(int code) {
                    islogon = false;
                }

                @Override
                public void onFailure(String message) {
                    islogon = false;
                }
            });

            while(islogon){
                Thread.sleep(40);
            }

            // With no signon result, it retries up to three times, sleeping 2, 4 and 8 s, then
            // returns `reply` unchanged.
            SignonInfo signonInfo = app.getSignonInfo();
            if (signonInfo == null) {
                Log.d(TAG, "getSignOnInfoWithLib temp == null tryCount:" + tryCount);
                if (tryCount < 3) {
                    tryCount++;
                    try {
                        Thread.sleep(power(2, tryCount) * 1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    return getSignOnInfoWithLib(tryCount);
                } else {
                    isGettingSignOnWithAccount = false;
                    return reply;
                }
            }
            // If converting the subscriber id throws, it is stored as an empty string.
            try {
                String subId = String.valueOf(signonInfo.getSubscriberId());
                reply.setSubscriberId(subId);
            } catch (Exception e) {
                e.printStackTrace();
                reply.setSubscriberId("");
            }
            // The library's signon flag is used directly as the login status; 1 takes the failure
            // branch.
            status = signonInfo.getSignonFlag();
            reply.setLoginStatus(status);
            if (status == 1) {
                Log.d(TAG, "getSignOnInfoWithLib status == Const.LOGINFAILED");
                ErrorInfo info = signonInfo.getError();
                if (info != null) {
                    // Below three tries, only the listed codes exit the library session and retry;
                    // other codes, or a null error, publish nothing. At three tries, checkReply
                    // publishes the failure.
                    if (tryCount < 3) {
                        if ("202012".equals(info.getErrorCode()) || "202011".equals(info.getErrorCode())
                                || "202006".equals(info.getErrorCode()) || "202005".equals(info.getErrorCode())) {
                            Log.d(TAG, "getSignOnInfoWithLib: wrong name & password to clean");
                            logout();
                            tryCount++;
                            try {
                                Thread.sleep(power(2, tryCount) * 1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            return getSignOnInfoWithLib(tryCount);
                        }
                    } else {
                        checkReply(null, 0);
                    }
                }

            } else {
                mNeedGetCustomerInfo = true;
                // The login time is passed in seconds as the token create time.
                setReplyInfo(signonInfo.getToken(), signonInfo.getTokenExpireTime(), signonInfo.getLoginTime().getTime() / 1000, signonInfo.getRefreshToken(), signonInfo.getRefreshTokenExpiredTime(),signonInfo.getCustomerId(),signonInfo.getSubscriberId(),signonInfo.getName());
                // Runs after setReplyInfo has already persisted the name, so clearing it here
                // changes only `reply`, not the saved copy.
                if (status == 0) {
                    String name = signonInfo.getName();

                    if (!CommonTools.isEmpty(name)) {
                        reply.setLoginName(name);
                    }
                } else {
                    reply.setLoginName("");
                }
                checkReply(null, 0);
            }

        } catch (Exception e) {
            // Any exception marks `reply` failed without publishing or retrying.
            e.printStackTrace();
            if(reply!=null){
                reply.setLoginStatus(1);
            }
        }
        isGettingSignOnWithAccount = false;
        return reply;
    }

    /**
     * The shared sign-on state written by every path from several threads; checkReply may swap it
     * for the stored info.
     */
    private SignOnInfo reply = new SignOnInfo();

    /**
     * Builds a fresh copy for persistence. The token expiry uses the same (create + expire) * 1000
     * formula as checkReply, and the refresh expiry is counted from now.
     */
    private void saveSignOnInfo(String token, int tokenExpiredTime, long tokenCreateTime,
                                String refreshToken, int refreshTokenExpiredTime,int customerId, int subscriberId, String loginName) {
        SignOnInfo info = new SignOnInfo();
        info.setToken(token);
        info.setTokenExpiredTime(tokenExpiredTime);
        info.setRefreshToken(refreshToken);
        info.setRefreshTokenExpiredTime(refreshTokenExpiredTime);
        info.setTokenCreateTime(tokenCreateTime);
        info.setLoginName(loginName);
        info.setCustomerId(String.valueOf(customerId));
        info.setSubscriberId(String.valueOf(subscriberId));
        long tokenInvalidateTime = tokenCreateTime+tokenExpiredTime;
        long refreshTokenInvalidateTime = System.currentTimeMillis() + refreshTokenExpiredTime * 1000L;
        info.setTokenInvalidateTime(tokenInvalidateTime*1000);
        info.setRefreshTokenInvalidateTime(refreshTokenInvalidateTime);
        // The saved status depends on the refresh token, not on the login name used for `reply` in
        // mQueryListener.
        if (TextUtils.isEmpty(refreshToken)) {
            info.setLoginStatus(2);
        } else {
            info.setLoginStatus(0);
        }
        SettingUtils.saveSignInfo(BaseAppManage.application, JsonParseUtil.getJsonStringFromObject(info));
    }

    /**
     * Copies into `reply` without touching its login status, which each caller sets first, then
     * persists a matching copy.
     */
    private void setReplyInfo(String token, int tokenExpiredTime, long tokenCreateTime,
                              String refreshToken, int refreshTokenExpiredTime,int customerId, int subscriberId, String loginName) {
        reply.setToken(token);
        reply.setTokenExpiredTime(tokenExpiredTime);
        reply.setTokenCreateTime(tokenCreateTime);
        reply.setRefreshToken(refreshToken);
        reply.setRefreshTokenExpiredTime(refreshTokenExpiredTime);
        reply.setCustomerId(String.valueOf(customerId));
        reply.setSubscriberId(String.valueOf(subscriberId));
        reply.setLoginName(loginName);
        Log.d(TAG, "setReplyInfo getTokenExpiredTime：" + reply.getTokenExpiredTime()
                + " getTokenCreateTime：" + reply.getTokenCreateTime() + " getLoginName：" + reply.getLoginName()
                + " getLoginStatus：" + reply.getLoginStatus()
                + " getRefreshTokenExpiredTime：" + reply.getRefreshTokenExpiredTime());
        saveSignOnInfo(token, tokenExpiredTime, tokenCreateTime, refreshToken, refreshTokenExpiredTime,customerId,subscriberId,loginName);
    }

    private com.hmct.cloud.sdk.service.HiCloudAccountService mAccountService;
    /**
     * Created lazily on first use and reused after that.
     */
    private com.hmct.cloud.sdk.service.HiCloudAccountService getAccountService() {
        if (mAccountService == null) {
            mAccountService = HiCloudServiceFactory.getHiCloudAccountService();
        }

        return mAccountService;
    }

    /**
     * A synchronous SDK call; the device id, app credentials, refresh token and device UUID are
     * all sent as request parameters.
     */
    private com.hmct.cloud.sdk.bean.account.SignonReplyInfo getTokenByRefreshToken(String refreshToken) {
        Log.d(TAG, "getTokenByRefreshToken ");
        HashMap<String, String> params = new HashMap<String, String>();
        params.put(Const.DEVICE_ID, UtilTools.getDeviceId());
        params.put(Const.APP_KEY, getAppKey());
        params.put(Const.APP_SECRET, getAppSecret());
        params.put(Const.REFRESHTOKEN, refreshToken);
        params.put(Const.DEVICE_UUID, UtilTools.getUUID(BaseAppManage.application));
        return getAccountService().refreshToken2(Const.LOG_DOMAINNAME,false, params);
    }

    /**
     * Ends the library session before a retry; exceptions are swallowed so the retry in
     * getSignOnInfoWithLib still goes ahead.
     */
    private void logout()
    {
        try{
            AccountApplication app = AccountApplication.getInstance(BaseAppManage.application, DeviceConfig.getPhoneDeviceId(BaseAppManage.application), null, getAppKey(),getAppSecret());
            app.exit();
        }catch(Exception e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Clears both the persisted and the in-memory copies, but leaves `reply` and the stored login
     * status untouched.
     */
    public void clearSignAndCustomerInfo() {
        SettingUtils.saveSignInfo(BaseAppManage.application, "");
        SettingUtils.saveCustomerInfo(BaseAppManage.application, "");
        BaseAppManage.getInstance().setCustomerInfo(null);
        BaseAppManage.getInstance().setSignOnInfo(null);
    }

    /**
     * Polled by the wait loop in getSignOnInfoWithLib and cleared by either signon callback.
     */
    private boolean islogon = false;


}
