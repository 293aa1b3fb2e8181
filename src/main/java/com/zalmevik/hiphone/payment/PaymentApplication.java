/*
 * Keeps one shared payment context: a static instance that holds the latest Context, the sign-on
 * info and its token, and a HiPayInfo carrying the token, locale language and a fixed domain name.
 * Storing sign-on info passes its token to setToken. The first setToken call creates the
 * PaymentServiceManager from that HiPayInfo, and later calls refresh it, so mPaymentService is
 * null until a token arrives.
 */
package com.zalmevik.hiphone.payment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zalmevik.hiphone.payment.bean.Md5VerificationResult;
import com.zalmevik.hiphone.payment.bean.SignonInfo;
import com.zalmevik.hiphone.payment.bean.WhiteListInfoList;
import com.zalmevik.hiphone.payment.servermanager.PaymentHttpHandler;
import com.zalmevik.hiphone.payment.servermanager.PaymentServiceManager;
import com.zalmevik.hiphone.paysdk.HiPayInfo;
import com.zalmevik.hitv.hicloud.util.SDKUtil;

public class PaymentApplication {

    public boolean isNeedInit = true;
    public boolean updateflag = false;
    public boolean isSuccess = false;
    public int wrongNum = 0;

    // 白名单信息
    public WhiteListInfoList mWhiteListInfoList;

    // MD5校验信息
    public Md5VerificationResult mMd5VerificationResult;

    public static Context mContext;
    public static PaymentApplication mApp;

    // token信息
    private SignonInfo mSignonInfo;

    public BroadcastReceiver receiver;


    public PaymentServiceManager mPaymentService;

    private HiPayInfo mHiPayInfo;



    private String token;




    public PaymentHttpHandler mHttpManager;


    /**
     * The first call builds the instance. Later calls only swap in the new Context, so every
     * caller shares the first instance with the latest Context.
     */
    public static PaymentApplication getInstance(Context context) {

        if (mApp == null) {
            mApp = new PaymentApplication(context);
        } else {
            mContext = context;
        }

        return mApp;
    }


    public PaymentApplication(Context context) {
        // Constructing directly also replaces the instance that getInstance returns.
        mApp = this;
        mContext = context;
        mHttpManager = PaymentHttpHandler.getInstance();
        mHiPayInfo = new HiPayInfo();
    }

    /**
     * 获得SignonInfo实例
     *
     * @return SignonInfo实例
     */
    public SignonInfo getSignonInfo() {
        return mSignonInfo;
    }

    /**
     * 设置SignonInfo实例
     */
    public synchronized void setSignonInfo(SignonInfo sigSignonInfo) {
        // The argument must be non-null, because its token is read right after it is stored.
        mSignonInfo = sigSignonInfo;
        setToken(mSignonInfo.getToken());
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager mConnectivityManager = (ConnectivityManager) mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Returns false when the connectivity service is missing or there is no active network.
        NetworkInfo mNetworkInfo = (mConnectivityManager == null ? null
                : mConnectivityManager.getActiveNetworkInfo());
        return mNetworkInfo != null && mNetworkInfo.isConnected();
    }

    public HiPayInfo getmHiPayInfo() {
        return mHiPayInfo;
    }

    /**
     * A replacement HiPayInfo does not reach mPaymentService until the next setToken.
     */
    public void setmHiPayInfo(HiPayInfo mHiPayInfo) {
        this.mHiPayInfo = mHiPayInfo;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
        // Both branches rewrite the same fields and re-read the locale language. The second branch
        // calls refreshInfo so the existing manager picks up the new values.
        if (mPaymentService == null){
            mHiPayInfo.setToken(token);
            mHiPayInfo.setLanguageId(SDKUtil.getLocaleLanguage());
            mHiPayInfo.setDomainName("pay.phone.hismarttv.com");
            mPaymentService = PaymentServiceManager.getInstance(mHiPayInfo);
        }else{
            mHiPayInfo.setToken(token);
            mHiPayInfo.setLanguageId(SDKUtil.getLocaleLanguage());
            mHiPayInfo.setDomainName("pay.phone.hismarttv.com");

            mPaymentService.refreshInfo(mHiPayInfo);
        }
    }


    }
