/*
 * Keeps the device's music-account login state in one process-wide instance and syncs it with a
 * remote account service. init must run before any remote call, since every request uses the
 * service and sign-on token it stores. startBindToHicloud verifies the local login token, derives
 * a client id from the hashed device id, then binds on a pool thread through bindToHiCloud, which
 * refreshes the stored bind record through getTokenFromHiCloud on success. syndQQMusicLoginInfo
 * re-reads that record with retries and posts an EventQQLogin when the login state flips. The
 * getters read the last fetched record, and some fall back to local AccountInfoManager values;
 * isLogined, mJhkQQLoginfo and mClientId are shared by all of these paths.
 */
package com.ms.smartsoundbox.music;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.zalmevik.ms.fly2tv.account.SignonManager;
import com.hmct.cloud.sdk.service.HiCloudAccountService;
import com.ms.smartsoundbox.SmartBoxApplication;
import com.ms.smartsoundbox.music.qq.IbindToHicloudCallback;
import com.ms.smartsoundbox.music.qq.QQAppIDInfo;
import com.ms.smartsoundbox.music.qq.event.EventQQLogin;
import com.ms.smartsoundbox.music.qq.jhkqqaccount.DelJHKQQAccountReply;
import com.ms.smartsoundbox.music.qq.jhkqqaccount.GetThirdBindInfoReply;
import com.ms.smartsoundbox.music.qq.jhkqqaccount.JHKQQAccountInfo;
import com.ms.smartsoundbox.music.qq.jhkqqaccount.JHKQQBindReply;
import com.ms.smartsoundbox.music.qq.jhkqqaccount.JHKQQBindRsponse;
import com.ms.smartsoundbox.threadpool.ThreadPoolFactory;
import com.ms.smartsoundbox.utils.HiCloudSDKWrapper;
import com.ms.smartsoundbox.utils.Logger;
import com.tencent.ai.tvs.LoginProxy;
import com.tencent.ai.tvs.core.account.AccountInfoManager;
import com.tencent.ai.tvs.core.account.UserInfoManager;
import com.tencent.ai.tvs.core.common.TVSCallback;
import com.tencent.ai.tvs.env.ELoginPlatform;

import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

public class QQAccountManager {
    /**
     * Host passed to every remote bind, query and unbind call unless the debug flag redirects it.
     */
    private static final String QQACC_DOMAIN = "account-service.example"; //Test internal env addr10.18.207.102

    private static final String TAG = "QQAccountManager";

    /**
     * Holds the application context, set once by the first getInstance call that passes a non-null
     * context; bindToHiCloud reads it to build callbackParams.
     */
    private WeakReference<Context> mContextRef;
    private HiCloudAccountService mHiAccountService;

    /**
     * Zero-length array used only as a monitor for the login-state reads and writes that
     * synchronize on it.
     */
    private static final byte[] LOCKER = new byte[0];
    /**
     * Sign-on token captured by init and sent as accessToken in every remote request.
     */
    private String validToken;
    private boolean isLogined = false;
    /**
     * Static flag set by either verify callback, so the one-second timeout task can tell whether a
     * reply has already come back.
     */
    private static boolean tokenVerifyReturn = false;
    /**
     * Static cache from raw device id to its MD5 hex string, so each id is hashed once per
     * process.
     */
    private static HashMap<String, String> MD5_DSN_MAP = new HashMap<String, String>();
    private boolean isQQMusicAppAuthExpire = false;
    private JHKQQAccountInfo mJhkQQLoginfo;
    /**
     * Sent as thirdPlatformId in every bind, query and unbind request.
     */
    private String mQQPlatformId = "2001";
    /**
     * Client id from token verification, sent as thirdAccessToken when binding; cleared after a
     * successful bind or an error 201807 reply.
     */
    private String mClientId = null;

    private QQAccountManager() {

    }

    /**
     * Returns the lazily created singleton, and stores the application context only the first time
     * a non-null context arrives, so later contexts are ignored.
     */
    public static QQAccountManager getInstance(@Nullable Context context) {
        if (context != null && SingletonHolder.instance.mContextRef == null) {
            SingletonHolder.instance.mContextRef = new WeakReference<>(context.getApplicationContext());
        }

        return SingletonHolder.instance;
    }

    private static class SingletonHolder {
        private static QQAccountManager instance = new QQAccountManager();
    }

    /**
     * Must precede any remote call; the service and token stored here are used by bindToHiCloud,
     * getTokenFromHiCloud and unBindFromHiCloud.
     */
    public void init() {
        mHiAccountService = HiCloudSDKWrapper.getHiAccountService();
        validToken = SignonManager.getInstance().getSingonInfo().getToken();
    }

    public synchronized void setClientId(String clientId) {
        mClientId = clientId;
    }

    public String getClientId() {
        return mClientId;
    }

    /**
     * Returns null when the device id is null or hashing yields an empty string; otherwise returns
     * the cached or freshly computed digest and caches it only when non-empty.
     */
    public String getDSN() {

        String md5_jhkId = null;
        String encodeStr = SmartBoxApplication.getInstance().getGlobalSoundBoxIDs().getJhkdeviceid();
        Logger.d(TAG, " start get dsn" + encodeStr);
        if (encodeStr != null) {
            md5_jhkId = MD5_DSN_MAP.get(encodeStr);
            if(TextUtils.isEmpty(md5_jhkId)){
                md5_jhkId = getMd5DSN(encodeStr);
                if(!TextUtils.isEmpty(md5_jhkId)){
                    MD5_DSN_MAP.put(encodeStr, md5_jhkId);
                } else {
                    md5_jhkId = null;
                }
            }
        }
        Logger.d(TAG, " md5_jhkid >>> " + md5_jhkId + " for: " + encodeStr);
        return md5_jhkId;
    }

    /**
     * Returns an empty string if the MD5 digest is unavailable. Each char is cast to a byte,
     * keeping only its low 8 bits, so an ASCII id hashes as its plain ASCII bytes and always
     * yields 32 lowercase hex characters.
     */
    private String getMd5DSN(String encodeStr){
        Logger.d(TAG, " start get Md5DSN for: " + encodeStr);
        /**
         * 用于获取一个MessageDigest 对象 .MD5
         */
        MessageDigest messageDigest;

        /**
         * MD5_dsn
         */
        String MD5_dsn;

        /**
         * 用于接收被转换成字节数组的 字符 提供给 messageDigest
         */
        byte[] messageDigestinput;

        int tempInt;

        /**
         * 创建MD5对象
         */
        try {
            messageDigest = MessageDigest.getInstance("MD5");
        } catch (Exception e) {
            System.out.println(e.toString());
            e.printStackTrace();
            return "";
        }

        /**
         * 创建一个表示初始值的字节数组
         */
        messageDigestinput = new byte[encodeStr.toCharArray().length];

        /**
         * 将要进行处理的字符串转换为字符数组，然后遍历这个数组，获取相应的 ASCii 码，作为字节数组的对应元素
         */

        for (int i = 0; i < encodeStr.toCharArray().length; i++) {
            messageDigestinput[i] = (byte) encodeStr.toCharArray()[i];
        }


        /**
         * 输入字节数组，输出MD5摘要字节数组
         */
        byte[] mdBytes = messageDigest.digest(messageDigestinput);

        /**
         * 用于接受转换为16进制字符串的字符数组变量
         */
        StringBuffer hexValue = new StringBuffer();

        /**
         * 遍历mdBytes字节数组
         */
        for (int i = 0; i < mdBytes.length; i++) {

            /**
             * 获取每一个int型字节的值，和255(0xff)与
             */
            tempInt = mdBytes[i] & 0xff;
            // Pads single-digit bytes, e.g. byte 0x0a gives tempInt 10, which becomes "0" plus "a"
            // = "0a" rather than "a", keeping every byte two characters wide.
            if (tempInt < 16) {
                hexValue.append("0");
            }
            hexValue.append(Integer.toHexString(tempInt));
        }

        /**
         * 输入字符串的MD5十六进制形式
         */
        MD5_dsn = hexValue.toString().toLowerCase();

        Logger.i(TAG, " MD5_dsn : " + MD5_dsn + " for: " + encodeStr);
        return MD5_dsn;
    }

    /**
     * Clears the shared device field first, then returns true with no network call when not logged
     * in; if the remote unbind fails it returns false and isLogined stays true.
     */
    public boolean logout() {
        QQAppIDInfo.mDevice = null;
        if (isLogined) {
            boolean bindResult = unBindFromHiCloud();
            if (bindResult) {
                isLogined = false;
            } else {
                return false;
            }
        }

        return true;
    }

    /**
     * Results always arrive through the callback, never a return value; the callback may run on
     * the timer thread, a verify callback thread or a pool thread.
     */
    public void startBindToHicloud(IbindToHicloudCallback callback) {
        Logger.i(TAG, " qq_music start bind to hicloud >>>>  ");
        printDebugInfo();
        tokenVerifyReturn = false;
        // After 1000 ms, reports failure code -88 only if no verify reply has arrived and
        // isLogined is still true; when not logged in, the timeout reports nothing.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                Logger.i(TAG, " qq_music timeout for tokenverify >>>>  ");
                if (!tokenVerifyReturn && isLogined) {
                    if(callback != null){
                        callback.bindToHiCloud(false, -88); //timeout
                    }
                }
            }
        }, 1000); //1000ms timeout

        // Both verify callbacks cancel the timer and set tokenVerifyReturn first, so a late
        // timeout task does not report a second result.
        LoginProxy.getInstance().tvsTokenVerify(new TVSCallback() {
            @Override
            public void onSuccess() {
                timer.cancel();
                tokenVerifyReturn = true;
                AccountInfoManager accountInfoManager = AccountInfoManager.getInstance();

                String authInfo = accountInfoManager.getPlatformType().toString() + " -- ";
                authInfo += TextUtils.isEmpty(accountInfoManager.getAccessToken()) ? "" : "***";

                Logger.i(TAG, " qq_music auth token info: " + authInfo);

                // getDSN may return null here, and a null or empty client id ends the bind below
                // with code -88.
                String clientId = accountInfoManager.getClientId("YOUR_APP_ID:YOUR_APP_KEY", getDSN());
                setClientId(clientId);

                Logger.i(TAG, " qq_music clientid >>>>>   " + mClientId);
                if (mClientId == null || TextUtils.isEmpty(mClientId)) {
                    Logger.i(TAG, " qq_music null or empty clientid, login error");
                    isLogined = false;
                    if(callback != null){
                        callback.bindToHiCloud(isLogined, -88); //login error
                    }
                    return;
                }

                // The bind makes a blocking network call, so it runs on a pool thread instead of
                // inside the verify callback.
                ThreadPoolFactory.getPool().execute(new Runnable() {
                    @Override
                    public void run() {
                        JHKQQBindReply bindResult = bindToHiCloud();
                        if (bindResult != null && bindResult.resultCode == 0 && bindResult.bindStatus == 1) {
                            isLogined = true;
                        }

                        if (callback != null) {
                            // Code is 0 whenever isLogined is true, including when it was already
                            // true before a failed bind; otherwise 201019 for a null reply (such
                            // as a missing refresh token or an unparsable response), else the
                            // server's errorCode.
                            int errorCode = isLogined ? 0 : (bindResult == null ? 201019 : bindResult.errorCode);
                            callback.bindToHiCloud(isLogined, errorCode);
                        }
                    }
                });
            }

            @Override
            public void onError(int i) {
                timer.cancel();
                tokenVerifyReturn = true;
                Logger.i(TAG, "qq_music login expire, please login again... ");
                isLogined = false;
                if(callback != null){
                    callback.bindToHiCloud(isLogined, -88); //login error
                }
            }
        });
    }

    /**
     * Reads the last fetched bind record, so these getters return null until getTokenFromHiCloud
     * has stored one.
     */
    public String getUserHeadUrl() {
        return mJhkQQLoginfo != null ? mJhkQQLoginfo.thirdUserProfile : null;
    }

    public String getUserName() {
        return mJhkQQLoginfo != null ? mJhkQQLoginfo.thirdNickName : null;
    }

    /**
     * Prefers the bound record's third-party user id and falls back to the local login's open id
     * when no record is stored.
     */
    public String getOpenId() {
        AccountInfoManager accountInfoManager = AccountInfoManager.getInstance();
        String openId = accountInfoManager.getOpenID(); //use tmp proxy
        Logger.i(TAG, "qq_music local proxy openId: " + openId);
        openId = mJhkQQLoginfo != null ? mJhkQQLoginfo.thirdUserId : openId;
        Logger.i(TAG, "qq_music openId: " + openId);
        return openId;
    }

    public String getAuthorization() {
        return mJhkQQLoginfo != null ? mJhkQQLoginfo.thirdAccessToken : null;
    }

    public String getAppId() {
        AccountInfoManager accountInfoManager = AccountInfoManager.getInstance();
        String appId = accountInfoManager.getAppID();

        Logger.i(TAG, "qq_music local proxy appId: " + appId);

        appId = mJhkQQLoginfo != null ? mJhkQQLoginfo.appid : appId;

        Logger.i(TAG, "qq_music appId: " + appId);
        return appId;
    }

    /**
     * Uses the record's loginType when present, otherwise the local platform type's name, or null
     * if neither exists.
     */
    public String getLoginPlatfor() {
        AccountInfoManager accountInfoManager = AccountInfoManager.getInstance();
        ELoginPlatform eplatform = accountInfoManager.getPlatformType();
        Logger.i(TAG, "qq_music local proxy plat: " + eplatform);
        String plat = eplatform != null ? eplatform.toString() : null;
        plat = mJhkQQLoginfo != null ? mJhkQQLoginfo.loginType : plat;

        Logger.i(TAG, "qq_music plat: " + plat);
        return plat;
    }

    /**
     * True only when the last record carries error 201805, which getTokenFromHiCloud logs as a
     * binding that is invalid or expired.
     */
    public boolean isExipre() {
        if (mJhkQQLoginfo != null && mJhkQQLoginfo.errorCode == 201805) {
            return true;
        }

        return false;
    }

    public  boolean getIsQQMusicLogined() {
        synchronized (LOCKER) {
            return isLogined;
        }
    }

    public boolean getQQMusicAppAuthExpire() {
        return isQQMusicAppAuthExpire;
    }

    public void setQQMusicAppAuthExpire(boolean expire) {
        synchronized (LOCKER) {
            isQQMusicAppAuthExpire = expire;
        }
    }

    /**
     * Holds LOCKER for the whole pass, including up to 15 seconds of retry sleeps, so other LOCKER
     * users wait for it; login state is reset before querying so a failed query leaves it false.
     */
    public void syndQQMusicLoginInfo() {
        Logger.i(TAG, "qq_music sync QQ loginfo >>>>  ");
        synchronized (LOCKER) {
            Logger.i(TAG, "qq_music syndQQMusicLoginInfo >>>>  ");
            boolean preLogined = isLogined;
            mJhkQQLoginfo = null;
            isLogined = false;

            boolean querySuccess = getTokenFromHiCloud();
            // Retries only when the first query failed with errorCode 0 or errorDesc "404", the
            // case logged as the network being unreachable; at most three retries five seconds
            // apart, so up to four queries in total.
            if (!querySuccess && mJhkQQLoginfo != null
                    && (mJhkQQLoginfo.errorCode == 0 || "404".equals(mJhkQQLoginfo.errorDesc))) {
                int retryCount = 3; //while connection is available
                while (retryCount > 0 && !querySuccess) {
                    try {
                        Thread.sleep(5000); // 5 seconds

                        Logger.d(TAG, "qq_music  getTokenFromHiCloud retry ~~~~~~");
                        querySuccess = getTokenFromHiCloud();
                    } catch (InterruptedException e) {
                        // an interrupted wait ends the retries and keeps the interrupt status
                        Thread.currentThread().interrupt();
                        break;
                    }
                    // Errors 201019 and 201805 are treated as final answers, so the loop stops
                    // even though the query did not succeed.
                    if (mJhkQQLoginfo != null && (mJhkQQLoginfo.errorCode == 201019 || mJhkQQLoginfo.errorCode == 201805)) {
                        querySuccess = true;
                    }
                    retryCount--;
                }
            }

            // A non-empty thirdAccessToken in the last record decides the login state. An event is
            // posted only when that differs from isLogined as it was before this pass.
            boolean tmpLoginRet = (mJhkQQLoginfo != null && mJhkQQLoginfo.thirdAccessToken != null
                    && !TextUtils.isEmpty(mJhkQQLoginfo.thirdAccessToken)) ? true : false;
            if (preLogined != tmpLoginRet) {
                isLogined = tmpLoginRet;
                if (isLogined) {
                    EventBus.getDefault().post(new EventQQLogin(EventQQLogin.QQLogin.LOGIN_TYPE, EventQQLogin.QQLoginResult.SUCCESS, true));
                } else {
                    // A change to logged out posts EXPIRE when the record shows error 201805 and
                    // FAILED otherwise, including when no record was fetched.
                    if (isExipre()) {
                        EventBus.getDefault().post(new EventQQLogin(EventQQLogin.QQLogin.LOGIN_TYPE, EventQQLogin.QQLoginResult.EXPIRE, true));
                    } else {
                        EventBus.getDefault().post(new EventQQLogin(EventQQLogin.QQLogin.LOGIN_TYPE, EventQQLogin.QQLoginResult.FAILED, true));
                    }
                }
            }

            Logger.i(TAG, "qq_music isQQLogin info exist>>>>  " + isLogined);
        }
    }

    /**
     * Logs the local login fields, masking both tokens as "***" or empty so their values never
     * reach the log.
     */
    private void printDebugInfo(){
        AccountInfoManager accountInfoManager = AccountInfoManager.getInstance();
        Logger.i(TAG, " userId: " + accountInfoManager.getUserId());
        Logger.i(TAG, " unionId: " + accountInfoManager.getUnionID());
        Logger.i(TAG, " accesstoken: " + (TextUtils.isEmpty(accountInfoManager.getAccessToken()) ? "" : "***"));
        Logger.i(TAG, " openid: " + accountInfoManager.getOpenID());
        Logger.i(TAG, " platform: " + accountInfoManager.getPlatformType());
        Logger.i(TAG, " appid: " + accountInfoManager.getAppID());
        Logger.i(TAG, " qbguid: " + accountInfoManager.getQbGuid());
        Logger.i(TAG, " refreshtoken: " + (TextUtils.isEmpty(accountInfoManager.getRefreshToken()) ? "" : "***"));
        Logger.i(TAG, " expiretime: " + accountInfoManager.getExpireTime());
        Logger.i(TAG, " scope: " + accountInfoManager.getScope());
        Logger.i(TAG, " tvsId: " + accountInfoManager.getTvsID());
        Logger.i(TAG, " accountInfo: " + accountInfoManager.getAccountInfo().toString());
    }

    /**
     * Returns null before any network call when the local refresh token is missing; otherwise
     * returns the parsed reply, or null if the response cannot be parsed.
     */
    public JHKQQBindReply bindToHiCloud() {
        Logger.i(TAG, "qq_music bindToHiCloud >>>>>>  ");
        JHKQQBindReply bindRsp = null;
        AccountInfoManager accountInfoManager = AccountInfoManager.getInstance();
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("thirdPlatformId", mQQPlatformId);
        param.put("thirdUserId", accountInfoManager.getOpenID());
        param.put("thirdAccessToken", mClientId);
        param.put("autoRegist", "0");

        param.put("thirdLoginFlag", "0");
        param.put("devSerial", SmartBoxApplication.getInstance().getGlobalSoundBoxIDs().getUuid());
        param.put("appkey", "YOUR_APP_KEY"); //hiview Appkey
        param.put("appSecret", "YOUR_APP_SECRET");
        String jhkdeviceID = "";
        if( SmartBoxApplication.getInstance().getGlobalSoundBoxIDs() != null){
            jhkdeviceID = SmartBoxApplication.getInstance().getGlobalSoundBoxIDs().getJhkdeviceid();
        }
        param.put("deviceId", jhkdeviceID);
        param.put("subscriberType", "99");
        param.put("tokenBindLoginFlag", "1");
        // Any platform other than QQOpen is sent as "wx".
        if (AccountInfoManager.getInstance().getPlatformType() == ELoginPlatform.QQOpen) {
            param.put("loginType", "qq");
        } else {
            param.put("loginType", "wx");
        }
        //登陆token
        param.put("accessToken", validToken);
        String refreshToken = accountInfoManager.getRefreshToken();
        if (refreshToken == null || TextUtils.isEmpty(refreshToken)) {
            return null;
        }
        // Profile URL and qua are URL-encoded inside callbackParams while nickname and refresh
        // token are not; building them needs the context stored by getInstance, and a missing
        // nickname defaults to the literal shown below.
        String userProfile = UserInfoManager.getInstance().getHeadImgUrl();
        userProfile = (userProfile == null) ? "" : userProfile;
        String nickName = UserInfoManager.getInstance().getNickname();
        nickName = (nickName == null) ? "QQ音乐": nickName;
        //callbackparam
        param.put("callbackParams", "appid=" + accountInfoManager.getAppID() + "&guid="
                + QQAppIDInfo.getGuid(QQAccountManager.getInstance(mContextRef.get()).getDSN()) + "&qua="
                + URLEncoder.encode(QQAppIDInfo.getQua(mContextRef.get())) + "&refreshtoken="
                + refreshToken + "&thirdNickName=" + nickName + "&thirdUserProfile="
                + URLEncoder.encode(userProfile) + "&controlledDevId=" + jhkdeviceID);

        Logger.i(TAG, " bindToHiCloud send param keys:  " + param.keySet());

        // When the debug flag is set the request is sent again to the debug host and that reply
        // replaces the first.
        String responseStr = mHiAccountService.thirdTokenLoginV2(QQACC_DOMAIN, false, param);
        if (SmartBoxApplication.DEBUG_HCLOUD) {
            responseStr = mHiAccountService.thirdTokenLoginV2("10.18.207.102", false, param);
        }

        Logger.i(TAG, " bindToHiCloud: " + responseStr);

        JHKQQBindRsponse JHKQQBindRsponse = null;
        try {
            // Success requires resultCode 0 and bindStatus 1; the record is then re-fetched so the
            // getters and isLogined reflect the new binding, and the client id is cleared.
            JHKQQBindRsponse = new Gson().fromJson(responseStr, JHKQQBindRsponse.class);
            if (JHKQQBindRsponse != null && JHKQQBindRsponse.reply != null && JHKQQBindRsponse.reply.resultCode == 0
                    && JHKQQBindRsponse.reply.bindStatus == 1) {
                Logger.i(TAG, " qq_music bind to hicloud sucess, start to get bind info");
                getTokenFromHiCloud();
                setClientId(null);
                return JHKQQBindRsponse.reply;
            }

            // Error 201807, logged as the account already having a binding, also clears the client
            // id while still returning the failed reply.
            if (JHKQQBindRsponse != null && JHKQQBindRsponse.reply != null
                    && JHKQQBindRsponse.reply.errorCode == 201807) {
                Logger.e(TAG, " 授权账号已存在绑定关系 ");
                setClientId(null);
            }
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        // A parse failure leaves the response null, so the method returns null and the caller
        // reports 201019.
        if (JHKQQBindRsponse != null) {
            bindRsp = JHKQQBindRsponse.reply;
        }
        return bindRsp;
    }

    /**
     * Replaces the stored record whenever the reply parses, even with a null account, and sets
     * isLogined from whether its third-party token is non-empty; returns true only when the
     * record's resultCode is 0.
     */
    public boolean getTokenFromHiCloud() {
        Logger.d(TAG, "qq_music start getQQTokenFromHiCloud >>>> ");
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("thirdPlatformId", mQQPlatformId);
        param.put("accessToken", validToken);

        param.put("callbackParams", "controlledDevId=" + (SmartBoxApplication.getInstance().getGlobalSoundBoxIDs() != null ? SmartBoxApplication.getInstance().getGlobalSoundBoxIDs().getJhkdeviceid() : "")); //deviceid for qq control
        String result = mHiAccountService.getThirdBindInfo(QQACC_DOMAIN, false, param);
        if (SmartBoxApplication.DEBUG_HCLOUD) {
            result = mHiAccountService.getThirdBindInfo("10.18.207.102", false, param);
        }
        Logger.d(TAG, "qq_music getQQTokenFromHiCloud result: " + result);
        boolean bQQOpenInfoReturn = false;
        try {
            GetThirdBindInfoReply getThirdBindInfoReply = new Gson().fromJson(result, GetThirdBindInfoReply.class);
            if (getThirdBindInfoReply != null) {
                mJhkQQLoginfo = getThirdBindInfoReply.accountInfo;
                // resultCode 1 is the error case; the branches below only log the error code and
                // do not change state.
                if (mJhkQQLoginfo != null && mJhkQQLoginfo.resultCode == 1) {
                    Logger.e(TAG, " errcode: " + mJhkQQLoginfo.errorCode);
                    if (mJhkQQLoginfo.errorCode == 201019) {
                        Logger.e(TAG, " 绑定信息不存在 ");
                    } else if (mJhkQQLoginfo.errorCode == 201805) {
                        Logger.e(TAG, " 绑定失效或已过期 ");
                    } else if (mJhkQQLoginfo.errorCode == 0 || "404".equals(mJhkQQLoginfo.errorDesc)) {
                        Logger.e(TAG, "qq_music  getTokenFromHiCloud net work not reacheable !!!");
                    }
                }

                if(mJhkQQLoginfo != null && mJhkQQLoginfo.thirdAccessToken != null
                        && !TextUtils.isEmpty(mJhkQQLoginfo.thirdAccessToken)){
                    isLogined = true;
                }else{
                    isLogined = false;
                }
            }
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            Logger.e(TAG, "qq_music getQQTokenFromHiCloud error: " + e);
        }
        Logger.d(TAG, "qq_music getQQTokenFromHiCloud: " + mJhkQQLoginfo);

        if (mJhkQQLoginfo != null && mJhkQQLoginfo.resultCode == 0) {
            bQQOpenInfoReturn = true;
        }
        return bQQOpenInfoReturn;
    }

    public boolean unBindFromHiCloud() {
        Logger.d(TAG, "qq_music start unBindFromHiCloud: " + mJhkQQLoginfo);
        boolean bUnBind = false;

        HashMap<String, String> param = new HashMap<String, String>();
        param.put("thirdPlatformId", mQQPlatformId);
        param.put("accessToken", validToken);

        // Identifies which device's binding is removed; an empty string is sent when no device ids
        // are available.
        param.put("controlledDevId", SmartBoxApplication.getInstance().getGlobalSoundBoxIDs() != null ? SmartBoxApplication.getInstance().getGlobalSoundBoxIDs().getJhkdeviceid() : ""); //controlledDevId 控制设备id

        String result = mHiAccountService.delThirdBindInfo(QQACC_DOMAIN, false, param);
        if (SmartBoxApplication.DEBUG_HCLOUD) {
            result = mHiAccountService.delThirdBindInfo("10.18.207.102", false, param);
        }

        Logger.d(TAG, "qq_music unBindFromHiCloud: " + result);

        DelJHKQQAccountReply delQQAccountReply = null;
        try {
            delQQAccountReply = new Gson().fromJson(result, DelJHKQQAccountReply.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            delQQAccountReply = null;
            Logger.e(TAG, "qq_music unBindFromHiCloud error: " + e);
        }

        // Only a parsed reply with resultCode 0 clears the local state; any other reply or a parse
        // failure leaves isLogined and the record unchanged and returns false.
        if ((delQQAccountReply != null) && (delQQAccountReply.resultCode == 0)) {
            Logger.i(TAG, " qq_music logout success, clear log info! ");
            isLogined = false;
            mJhkQQLoginfo = null;
            bUnBind = true;
        }

        return bUnBind;
    }

    /**
     * Clears only local state, with no remote call, so the server-side binding is left as it is.
     */
    public void clearPreInfo() {
        isLogined = false;
        mJhkQQLoginfo = null;
    }

}
