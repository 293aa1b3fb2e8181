/*
 * Front for payment requests that checks preconditions, calls PaymentDao, and makes sure callers
 * get a reply object carrying an error instead of null. Each public request method first checks
 * network and token, then asks the DAO, then passes the reply through assembleData, which
 * substitutes a default-error bean for a null reply. Trade-info uploads also go through
 * checkReplyData, which on token-expiry codes fetches a new token and re-invokes the calling
 * method once by reflection. A single shared instance owns the DAO reference and a cached default
 * error.
 */
package com.zalmevik.hiphone.payment.servermanager;

import android.text.TextUtils;

import com.zalmevik.hiphone.payment.PaymentApplication;
import com.zalmevik.hiphone.payment.R;
import com.zalmevik.hiphone.payment.bean.CardPayResult;
import com.zalmevik.hiphone.payment.bean.ChcaDataReply;
import com.zalmevik.hiphone.payment.bean.Md5VerificationResult;
import com.zalmevik.hiphone.payment.bean.UploadTradeInfoResult;
import com.zalmevik.hiphone.payment.util.PayConst;
import com.zalmevik.hiphone.payment.util.PayLog;
import com.zalmevik.hiphone.payment.util.TokenManager;
import com.zalmevik.hiphone.paysdk.HiPayInfo;
import com.zalmevik.hitv.hicloud.bean.global.ErrorInfo;

import java.lang.reflect.Method;
import java.util.HashMap;

public class PaymentServiceManager {

    private static final String TAG = "ChcaServiceHandler";
    /**
     * Set only in getInstance, from the PaymentDao singleton.
     */
    private PaymentDao mPayDao;
    /**
     * Built lazily and cached, so the same ErrorInfo object is attached to every reply that
     * receives the default error.
     */
    private ErrorInfo defaultError;
    private static volatile PaymentServiceManager instance;

    private PaymentServiceManager() {

    }

    private PaymentServiceManager(HiPayInfo chcaInfo) {

    }

    /**
     * As with PaymentDao, chcaInfo matters only on the first call; later changes go through
     * refreshInfo.
     */
    public static PaymentServiceManager getInstance(HiPayInfo chcaInfo) {
        if (instance == null) {
            synchronized (PaymentServiceManager.class) {
                if (instance == null) {
                    PaymentServiceManager created = new PaymentServiceManager();
                    created.mPayDao = PaymentDao.getInstance(chcaInfo);
                    instance = created;
                }
            }
        }
        return instance;
    }

    /**
     * Reads the static instance, so getInstance must have run first; the DAO then refreshes its
     * pay service with the new info.
     */
    public synchronized void refreshInfo(HiPayInfo chcaInfo) {

        if (PaymentServiceManager.instance.mPayDao != null) {
            PaymentServiceManager.instance.mPayDao.refresh(chcaInfo);
        }
    }

    /**
     * A request proceeds only when the network is available and the application holds a non-empty
     * token; otherwise callers return a default-error reply without contacting the server.
     */
    private boolean preExcute() {
        if (!PaymentApplication.mApp.isNetworkAvailable()) {
            return false;
        } else if (TextUtils.isEmpty(PaymentApplication.mApp.getToken())) {
            return false;
        }else{
            return true;
        }
    }

    /**
     * Missing error code or name is filled from the default error before comparing, so the code is
     * non-null below. A code equal to one of the first four PayConst.RETRYERRORS is treated as an
     * expired token; any other error reply is returned unchanged.
     */
    private ChcaDataReply checkReplyData(HashMap<String, String> paramsMap, ChcaDataReply data) {

        if (data != null && data.getErrorInfo() != null) {
            if (data.getErrorInfo().getErrorCode() == null) {
                data.getErrorInfo().setErrorCode(getDefaultError().getErrorCode());
            }
            if (data.getErrorInfo().getErrorName() == null) {
                data.getErrorInfo().setErrorName(getDefaultError().getErrorName());
            }
            if (data.getErrorInfo().getErrorCode().equals(PayConst.RETRYERRORS[0])|| data.getErrorInfo().getErrorCode().equals(PayConst.RETRYERRORS[1])
                    || data.getErrorInfo().getErrorCode().equals(PayConst.RETRYERRORS[2]) || data.getErrorInfo().getErrorCode().equals(PayConst.RETRYERRORS[3])) {
                PayLog.e(TAG, "Token expired");
                if (paramsMap == null) {
                    paramsMap = new HashMap<String, String>();
                }
                // The "retry" key limits this to one retry. Example: an upload returns
                // RETRYERRORS[0]; the map has no key, so "retry"="1" is put, a token is fetched,
                // and upLoadTradeInfo runs again; if that call also fails this way, remove finds
                // "1" and the default error is returned.
                if (paramsMap.remove("retry") == null) {
                    paramsMap.put("retry", "1");
                    com.zalmevik.hiphone.payment.bean.SignonInfo token = TokenManager.getToken(PaymentApplication.mApp);
                    if (token == null) {
                        data.setErrorInfo(getDefaultError());
                        return data;
                    }
                } else {
                    data.setErrorInfo(getDefaultError());
                    return data;
                }
                // Retry the calling public method once with the "retry" marker set
                String methodName = new Throwable().getStackTrace()[1].getMethodName();
                ChcaDataReply chcaDataReply = null;
                try {
                    Method reMethod = PaymentServiceManager.class.getMethod(methodName, HashMap.class);
                    chcaDataReply = (ChcaDataReply) reMethod.invoke(instance, paramsMap);
                    data = chcaDataReply;
                } catch (Exception e) {
                    e.printStackTrace();
                    data.setErrorInfo(getDefaultError());
                }
            }
        } else {
            PayLog.e(TAG, "reply has no error");
        }
        return data;
    }

    /**
     * A null reply becomes a new instance of c, built by its no-argument constructor and carrying
     * the default error; if c cannot be instantiated, the exception is printed and null is
     * returned.
     */
    private ChcaDataReply assembleData(ChcaDataReply data, Class<? extends ChcaDataReply> c) {
        if (data == null) {
            PayLog.e(TAG, "XML is null");
        }
        try {
            if (data == null) {
                data = c.newInstance();
                data.setErrorInfo(getDefaultError());
            }
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * The default uses code "-11" and a localized network-error message, so
     * PaymentApplication.mContext must be set before the first call.
     */
    private ErrorInfo getDefaultError() {
        if (defaultError == null) {
            defaultError = new ErrorInfo();
            defaultError.setErrorCode("-11");
            defaultError.setErrorName(PaymentApplication.mContext.getString(R.string.default_network_error));
        }
        return defaultError;
    }
    public Md5VerificationResult getMd5VerificationResult(HashMap<String, String> paramsMap){
        if(!preExcute()){
            return (Md5VerificationResult)assembleData(null, Md5VerificationResult.class);
        }
        // Unlike a failed precondition, a missing DAO returns null rather than a default-error
        // reply.
        if (mPayDao == null)
            return null;
        new HashMap<String, String>();
        ChcaDataReply chcaDataReply = instance.mPayDao.getMd5VerificationResult(paramsMap);
        return (Md5VerificationResult)assembleData(chcaDataReply, Md5VerificationResult.class);
    }

    /**
     * The only request routed through checkReplyData, so only uploads retry after a token refresh.
     */
    public UploadTradeInfoResult upLoadTradeInfo(HashMap<String, String> paramsMap) {
        if(!preExcute()){
            return (UploadTradeInfoResult)assembleData(null, UploadTradeInfoResult.class);
        }
        if (mPayDao == null)
            return null;
        ChcaDataReply chcaDataReply = mPayDao.updateTradeInfo(paramsMap);
        chcaDataReply = checkReplyData(paramsMap, chcaDataReply);
        return (UploadTradeInfoResult) assembleData(chcaDataReply, UploadTradeInfoResult.class);
    }

    public CardPayResult getCardPayInfo(HashMap<String, String> paramsMap) {
        if(!preExcute()){
            return (CardPayResult)assembleData(null, CardPayResult.class);
        }
        if (mPayDao == null)
            return null;
        ChcaDataReply chcaDataReply = mPayDao.getCardPayInfo(paramsMap);
        return (CardPayResult) assembleData(chcaDataReply, CardPayResult.class);
    }
}
