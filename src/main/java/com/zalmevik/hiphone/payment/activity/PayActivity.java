/*
 * Runs a payment screen for a calling app: it reads the order from intent extras, checks the
 * caller's package and signing key with the payment server, and then lets the user pay by Alipay,
 * WeChat or a prepaid card. Nearly every step is driven by message codes posted to mHandler.
 * Network replies come back as messages whose what is a result code, and user taps and worker
 * threads post codes as well, so handleMessage acts as the step dispatcher on the main thread. The
 * usual order is initUI, then an optional sign-on retry, signature check, method list, trade
 * upload, and finally the platform SDK call or card completion. The nested static fragments have
 * no reference of their own and read and write the activity's fields through the static
 * mPayActivity. Every outcome is reported to the caller through one reused result intent.
 */
package com.zalmevik.hiphone.payment.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.zalmevik.hiphone.payment.PaymentApplication;
import com.zalmevik.hiphone.payment.R;
import com.zalmevik.hiphone.payment.bean.CardPayResult;
import com.zalmevik.hiphone.payment.bean.Md5VerificationResult;
import com.zalmevik.hiphone.payment.bean.PayResult;
import com.zalmevik.hiphone.payment.bean.UploadTradeInfoResult;
import com.zalmevik.hiphone.payment.security.EncryptUtils;
import com.zalmevik.hiphone.payment.security.StringUtil;
import com.zalmevik.hiphone.payment.servermanager.PaymentHttpHandler;
import com.zalmevik.hiphone.payment.servermanager.PaymentServiceManager;
import com.zalmevik.hiphone.payment.util.DoubleOperationUtil;
import com.zalmevik.hiphone.payment.util.MyEditText;
import com.zalmevik.hiphone.payment.util.PayConst;
import com.zalmevik.hiphone.payment.util.PayLog;
import com.zalmevik.hiphone.payment.util.TokenManager;
import com.zalmevik.hiphone.paysdk.HiPayInfo;
import com.zalmevik.hitv.hicloud.util.SDKUtil;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PayActivity extends Activity {
    /** 当前界面名字 **/
    private static String TAG = "PayActivity";
    /** 当前Activity **/
    private static PayActivity mPayActivity;
    /** 当前状态 **/
    private int STATE;
    /**
     * STATE is CHOOSE while the method list is shown and becomes PAY once card entry opens;
     * onKeyDown uses it to decide between finishing and returning to the list.
     */
    private static int CHOOSE = 0;
    private static int PAY = 1;
    /** 充值卡状态 **/
    private int CARDSTATE;
    /**
     * CARDSTATE tells CardFragment what the edit field holds: CARDINPUT for the card number,
     * CARDVERTIFY for the four-digit check code that is required after repeated card failures.
     */
    private static int CARDINPUT = 1;
    private static int CARDVERTIFY = 2;
    private static int AFTERPAY = 2;
    /** 充值卡卡号 **/
    private String cardNum;
    /**
     * Error panel and its text; handlerErrorUI shows them and handlerChooseUI hides them again.
     */
    private RelativeLayout errorLayout;
    private TextView errorText;
    /**
     * Back arrow; handlerChooseUI and initUI's card path each replace its click listener, so what
     * it does depends on the screen last shown.
     */
    private ImageView left;

    /**
     * Loading dialog shown in onCreate and during requests; the choose paths replace it with a
     * fresh non-cancelable instance before each trade upload, and onDestroy clears its handler
     * before dismissing it.
     */
    private LoadingDialog mDialog_pg;
    /**
     * Holds only the download dialog so that onDestroy can dismiss it; the card dialogs use local
     * variables with the same name.
     */
    private Dialog mDialog;

    /**
     * These three views exist only after CardFragment.onCreateView assigns them;
     * handlerCardPayInfo and the text watcher write to them.
     */
    private TextView wrongText;
    private MyEditText editInput;
    private LinearLayout randomLayout;

    /**
     * plist backs the choose list's adapter, pList is the raw comma split of the platform extra,
     * and platList is that split intersected with PayConst.platformList.
     */
    private List<String> plist;
    private String[] pList;
    private List<String> platList;

    /** 第三方支付应用的包名和名称 **/
    private String thirdPackageName;
    /**
     * Set just before the install check of the chosen payment app; handlerDownloadUI reads both
     * for its dialog or its toast.
     */
    private String thirdAppName;

    /**
     * One intent is reused, so each setActivityResult call overwrites the same three extras and
     * installs it again as the result.
     */
    private Intent mIntent = new Intent();

    /**
     * Application singleton; it holds the token, sign-on info, payment service, HTTP manager, card
     * failure count and the WeChat isSuccess flag.
     */
    private static PaymentApplication mApp;

    /**
     * Non-null only after a card check returns without error; while it is set, upLoadTradeInfo
     * adds the card fields for any platform. ChooseFragment resets it to null.
     */
    private CardPayResult mCardPayInfo;
    /**
     * Last trade-upload reply; its payInfoId is sent on the next upload, and its platform access
     * URL is the payload for Alipay or WeChat.
     */
    private UploadTradeInfoResult mUploadTradeInfoResult;

    /**
     * These start as "" but initUI overwrites them with getStringExtra, which yields null for
     * absent extras; the emptiness checks there cover both cases.
     */
    private String packageName = "";
    private String appName = "";
    private String paymentMD5Key = "";
    private String tradeNum = "";
    private String goodsName = "";
    private String goodsPrice = "";
    private String goodsDesc = "";
    private String platform = "";
    private String alipayUserAmount = "";
    private String notifyUrl = "";

    /**
     * Selected platform code: 0 means none, 1 Alipay, 2 WeChat, 3 unhandled, 99 card. It picks the
     * upload fields and the step after upload, and it is returned to the caller.
     */
    private int platformId = 0;
    
    /**
     * Created in onCreate without an app id; getWxResult registers the app id taken from the
     * server reply before sending.
     */
    IWXAPI msgApi;

    /**
     * The handler is built on the main thread, so handleMessage runs there even for messages
     * posted from the sign-on and Alipay worker threads.
     */
    @SuppressLint("HandlerLeak")
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            int what = msg.what;
            switch (what) {
            case HANDLER_DOWNLOAD_UI:
                handlerDownloadUI();
                break;
            case HANDLER_SET_ERROR_UI:
                handlerErrorUI(msg);
                break;
            case HANDLER_AWAIT_UI:
                // The dismiss is skipped once the activity is finishing. The toast calls toString
                // on obj, so every AWAIT_UI post must carry a non-null object.
                if (!mPayActivity.isFinishing()) {
                    mDialog_pg.dismiss();
                }
                Toast.makeText(mPayActivity, (msg.obj).toString(), Toast.LENGTH_SHORT).show();
                break;
            case HANDLER_LOADING_UI:
                // 加载中，无需处理
                break;
            // Starts the server check of the caller's package and key; its reply returns as
            // HANDLER_CHECK_APPSIGN_RESULT.
            case HANDLER_CHECK_APPSIGN:
                getMd5VerificationResult();
                break;
            case HANDLER_CHECK_APPSIGN_RESULT:
                handlerMd5VerificationResult(msg);
                break;
            case HANDLER_GET_CARD_INFO_RESULT:
                handlerCardPayInfo(msg);
                break;
            // Posted by the choose paths after the payment app is found installed; the reply
            // returns as HANDLER_STATE_PAY_UPLOAD_INFO_RESULT.
            case HANDLER_STATE_PAY_UPLOAD_INFO:
                upLoadTradeInfo();
                break;
            case HANDLER_STATE_PAY_UPLOAD_INFO_RESULT:
                handlerUploadTradeInfoResult(msg);
                break;
            case HANDLER_STATE_PAY_ALI_PAY:
                getAliResult();
                break;
            case HANDLER_STATE_PAY_ALI_PAY_RESULT:
                // The raw result string from the Alipay worker thread arrives here on the main
                // thread.
                if (!mPayActivity.isFinishing()) {
                    mDialog_pg.dismiss();
                }
                handlerAliResult((String) msg.obj);
                break;
            case HANDLER_STATE_PAY_WX_PAY:
                // This only launches WeChat; the outcome is read later in onResume from
                // mApp.isSuccess.
                getWxResult();
                break;
            }
        };
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_pay);
        
        // The WeChat API object must exist before any choose path can reach getWxResult.
        msgApi = WXAPIFactory.createWXAPI(this, null);
        
        // The static reference is set before initUI because the handler, the fragments and the
        // static helpers all reach the activity through it.
        mPayActivity = this;
        mApp = PaymentApplication.mApp;
        mApp.updateflag = false;
        try {
            // The loading dialog stays up until a verification result, the error panel, the choose
            // screen or onResume dismisses it.
            mDialog_pg = new LoadingDialog(mPayActivity, getString(R.string.waiting), false);
            mDialog_pg.setCancelable(false);
            mDialog_pg.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        initUI();
    }

    @Override
    protected void onResume() {
        // onResume also runs when WeChat hands control back, so the loading dialog is dismissed
        // there and the WeChat outcome is checked.
        super.onResume();
        if (!mPayActivity.isFinishing()) {
            mDialog_pg.dismiss();
        }
        // For WeChat, success finishes with SUCCESS; failure only sets FAILED and leaves the
        // screen open, so the user can pick another method or back out.
        if (platformId == 2) {
            if (mApp.isSuccess) {
                setActivityResult("SUCCESS");
                mPayActivity.finish();
             } else {
                 setActivityResult("FAILED");
             }
        }
    }

    /**
     * Reads the order extras, validates them and narrows the platform list, then either starts the
     * signature check or falls back to signonAgain. Each failure posts HANDLER_SET_ERROR_UI and
     * returns, which leaves the default ERROR result in place.
     */
    private void initUI() {
        STATE = CHOOSE;
        errorLayout = (RelativeLayout) findViewById(R.id.no_data);
        errorText = (TextView) findViewById(R.id.text);
        left = (ImageView) findViewById(R.id.arrow_left);
        LinearLayout bottomLayout = (LinearLayout) findViewById(R.id.bottom_view);

        Intent mThirdPayIntent = getIntent();
        packageName = mThirdPayIntent.getStringExtra("packageName");
        appName = mThirdPayIntent.getStringExtra("appName");
        paymentMD5Key = mThirdPayIntent.getStringExtra("paymentMD5Key");
        tradeNum = mThirdPayIntent.getStringExtra("tradeNum");
        goodsName = mThirdPayIntent.getStringExtra("goodsName");
        goodsDesc = mThirdPayIntent.getStringExtra("goodsDesc");
        goodsPrice = mThirdPayIntent.getStringExtra("goodsPrice");
        alipayUserAmount = mThirdPayIntent.getStringExtra("alipayUserAmount");
        notifyUrl = mThirdPayIntent.getStringExtra("notifyUrl");
        platform = mThirdPayIntent.getStringExtra("platformId");
        // INVISIBLE keeps the bottom bar's layout space, while VISIBLE shows it.
        boolean isShowBottom = mThirdPayIntent.getBooleanExtra("isShowBottom", false);
        if (isShowBottom) {
            bottomLayout.setVisibility(LinearLayout.VISIBLE);
        } else {
            bottomLayout.setVisibility(LinearLayout.INVISIBLE);
        }

        // A supplied WeChat app id replaces the process-wide PayConst.WX_APP_ID.
        String wx_appId = mThirdPayIntent.getStringExtra("WX_APP_ID");
        if (!TextUtils.isEmpty(wx_appId)) {
            PayConst.WX_APP_ID = wx_appId;
        }

        // A token from the caller is stored here, so the token branch below skips sign-on.
        String token = mThirdPayIntent.getStringExtra("token");
        if (!TextUtils.isEmpty(token)) {
            mApp.setToken(token);
        }

        // The default result is set before any validation, so every early return or back press
        // reports ERROR with platformId 0.
        setActivityResult("ERROR");

        /*
         * 判断参数是否存在
         */
        if (StringUtil.isEmpty(packageName) || StringUtil.isEmpty(appName) || StringUtil.isEmpty(paymentMD5Key)
                || StringUtil.isEmpty(tradeNum) || StringUtil.isEmpty(goodsName) || StringUtil.isEmpty(goodsPrice) || 
                StringUtil.isEmpty(goodsDesc) || StringUtil.isEmpty(platform)) {
            // One error message is shown for all missing fields; each missing field is then logged
            // separately.
            mHandler.obtainMessage(HANDLER_SET_ERROR_UI, "商品参数异常").sendToTarget();
            if (TextUtils.isEmpty(packageName)) {
                PayLog.d(TAG, "参数异常：packageName");
            }
            if (TextUtils.isEmpty(appName)) {
                PayLog.d(TAG, "参数异常：appName");
            }
            if (TextUtils.isEmpty(paymentMD5Key)) {
                PayLog.d(TAG, "参数异常：paymentMD5Key");
            }
            if (TextUtils.isEmpty(goodsName)) {
                PayLog.d(TAG, "参数异常：goodsName");
            }
            if (TextUtils.isEmpty(goodsPrice)) {
                PayLog.d(TAG, "参数异常：goodsPrice");
            }
            if (TextUtils.isEmpty(goodsDesc)) {
                PayLog.d(TAG, "参数异常：goodsDesc");
            }
            if (TextUtils.isEmpty(platform)) {
                PayLog.d(TAG, "参数异常：platform");
            }
            if (TextUtils.isEmpty(tradeNum)) {
                PayLog.d(TAG, "参数异常：tradeNum");
            }
            return;
        }

        /*
         * 商品订单号超长
         */
        if (tradeNum.length() > 32) {
            // Order numbers longer than 32 characters are rejected; for example, a 33-character
            // tradeNum ends here.
            mHandler.obtainMessage(HANDLER_SET_ERROR_UI, "商品订单号超长").sendToTarget();
            return;
        }
        
        /*
         * 传入商品金额异常
         */
        if (!goodsPrice.matches("[0-9]+\\.{0,1}[0-9]{0,2}")) {
            // The price must be digits, an optional dot and at most two decimals. "12", "12." and
            // "12.50" pass; "12.345", ".5" and "-1" fail.
            mHandler.obtainMessage(HANDLER_SET_ERROR_UI, "商品价格异常").sendToTarget();
            return;
        }

        // For example, "1,2,99" splits to three codes, and intersect keeps the ones that
        // PayConst.platformList also lists, sorted and without duplicates.
        pList = platform.split(",");
        if (pList != null && pList.length > 0) {
            platList = intersect(pList, PayConst.platformList);
        }
        if (TextUtils.isEmpty(mThirdPayIntent.getStringExtra("WX_APP_ID"))) {
            // WeChat code "2" is dropped when the caller sent no WX_APP_ID, even if the caller
            // listed it.
            platList.remove("2");
        }
        if (platList == null || platList.size() == 0) {
            // An empty intersection means the caller's codes and the supported codes share
            // nothing.
            mHandler.obtainMessage(HANDLER_SET_ERROR_UI, "没有可用的支付方式").sendToTarget();
            return;
        }
        PayLog.d(TAG, "mApp.isNetworkAvailable()" + mApp.isNetworkAvailable());
        if (mApp.isNetworkAvailable()) {
            // Without a token, the stored sign-on info must exist and carry status "0" before the
            // payment service is set up; otherwise signonAgain retries on a worker thread.
            if (TextUtils.isEmpty(mApp.getToken())) {
                if (mApp.getSignonInfo() != null && "0".equals(mApp.getSignonInfo().getStatus())) {
                    if (mApp.getSignonInfo() != null && "0".equals(mApp.getSignonInfo().getStatus())) {
                        mHandler.sendEmptyMessage(HANDLER_LOADING_UI);
                        // An existing payment service is refreshed with the stored pay info.
                        // Otherwise a new HiPayInfo is built from the sign-on token, the locale
                        // and a fixed domain, stored on the app and used to create the service.
                        if (mApp.mPaymentService != null) {
                            mApp.mPaymentService.refreshInfo(mApp.getmHiPayInfo());
                        } else {
                            HiPayInfo mHiPayInfo = new HiPayInfo();
                            mHiPayInfo.setToken(mApp.getSignonInfo().getToken());
                            mHiPayInfo.setLanguageId(SDKUtil.getLocaleLanguage());
                            mHiPayInfo.setDomainName("pay.service.example");
                            mApp.setmHiPayInfo(mHiPayInfo);
                            mApp.mPaymentService = PaymentServiceManager.getInstance(mHiPayInfo);
                        }
                        // The signature check is queued only after the service is ready, because
                        // handleMessage runs it on a later loop pass.
                        mHandler.sendEmptyMessage(HANDLER_CHECK_APPSIGN);
                    } else {
                        signonAgain();
                    }
                } else {
                    signonAgain();
                }
            } else {
                // 已经获取过signon和Token，直接跳到CHECK_APPSIGN，无须重新获取signon和Token
                mHandler.sendEmptyMessage(HANDLER_LOADING_UI);
                // Same service setup as the sign-on branch, except that the token comes from
                // mApp.getToken().
                if (mApp.mPaymentService != null) {
                    mApp.mPaymentService.refreshInfo(mApp.getmHiPayInfo());
                } else {
                    HiPayInfo mHiPayInfo = new HiPayInfo();
                    mHiPayInfo.setToken(mApp.getToken());
                    mHiPayInfo.setLanguageId(SDKUtil.getLocaleLanguage());
                    mHiPayInfo.setDomainName("pay.service.example");
                    mApp.setmHiPayInfo(mHiPayInfo);
                    mApp.mPaymentService = PaymentServiceManager.getInstance(mHiPayInfo);
                }
                mHandler.sendEmptyMessage(HANDLER_CHECK_APPSIGN);
            }
        } else {
            // With no network, nothing is requested and the error panel explains why.
            mHandler.obtainMessage(HANDLER_SET_ERROR_UI, "网络连接异常").sendToTarget();
        }
    }

    // 认证流程
    private void signonAgain() {
        // The retry runs off the main thread, and its results reach the UI only as messages to
        // mHandler. Looper.prepare gives the thread a looper for code inside it that needs one.
        new Thread() {
            @Override
            public void run() {
                Looper.prepare();
                // 再次认证
                if (TokenManager.getToken(mApp) != null && mApp.getSignonInfo() != null
                        && "0".equals(mApp.getSignonInfo().getStatus())) {
                    // This branch is reached only when TokenManager.getToken returns non-null and
                    // the sign-on status is "0"; the service setup then matches initUI.
                    PayLog.e(TAG, "mSignonInfo.getSubscriberId()=" + mApp.getSignonInfo().getSubscriberId());
                    // Nothing is posted once the activity is finishing, so no signature check
                    // starts for a closing screen.
                    if (!PayActivity.this.isFinishing()) {
                        mHandler.sendEmptyMessage(HANDLER_LOADING_UI);
                        if (mApp.mPaymentService != null) {
                            mApp.mPaymentService.refreshInfo(mApp.getmHiPayInfo());
                        } else {
                            HiPayInfo mHiPayInfo = new HiPayInfo();
                            mHiPayInfo.setToken(mApp.getSignonInfo().getToken());
                            mHiPayInfo.setLanguageId(SDKUtil.getLocaleLanguage());
                            mHiPayInfo.setDomainName("pay.service.example");
                            mApp.setmHiPayInfo(mHiPayInfo);
                            mApp.mPaymentService = PaymentServiceManager.getInstance(mHiPayInfo);
                        }
                        mHandler.sendEmptyMessage(HANDLER_CHECK_APPSIGN);
                    }
                } else {
                    if (!PayActivity.this.isFinishing()) {

                        // After sign-on fails, the message depends on the network: offline gives a
                        // network error, and otherwise a sign-on failure.
                        if (!mApp.isNetworkAvailable()) {
                            mHandler.obtainMessage(HANDLER_SET_ERROR_UI, "网络连接异常").sendToTarget();
                            return;
                        } else {
                            mHandler.obtainMessage(HANDLER_SET_ERROR_UI, "认证失败，请稍后再试").sendToTarget(); // 再次认证失败
                            PayLog.d(TAG, "再次认证失败");
                        }

                    }
                }
                // The looper is quit before loop is entered, so loop returns at once and the
                // thread ends.
                Looper.myLooper().quit();
                Looper.loop();
            }
        }.start();
    }

    /*
     * 进入支付
     */
    private void getMd5VerificationResult() {
        // The package name is AES-encrypted and the caller's key is sent as "sign". When
        // mHttpManager is present, the reply is delivered to mHandler with what set to
        // HANDLER_CHECK_APPSIGN_RESULT.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("packageName", EncryptUtils.AESEncrypt(packageName)); // 请求参数
        params.put("sign", paymentMD5Key);
        if (PaymentApplication.mApp.mHttpManager != null) {
            PaymentApplication.mApp.mHttpManager.sendRequestWithIndex(mHandler, HANDLER_CHECK_APPSIGN_RESULT,
                    "Md5Verification", params);
        }
    }

    /**
     * Maps the verification reply to one of five outcomes. Server error info shows the server's
     * error name; verifyResult "success" opens the method list; any other verify value reports no
     * permission; a reply of the wrong type reports a server error; a null reply becomes a network
     * error or a toast.
     */
    private void handlerMd5VerificationResult(Message msg) {
        if (msg.obj != null) {
            if (msg.obj instanceof Md5VerificationResult) {
                // The reply is kept on the application object, not on this activity.
                mApp.mMd5VerificationResult = (Md5VerificationResult) msg.obj;
                if (mApp.mMd5VerificationResult.getErrorInfo() != null) {
                    /*
                     * 接口返回Error信息
                     */
                    PayLog.e(TAG, "HANDLER_GET_WHITELIST return data is Error");
                    mHandler.obtainMessage(HANDLER_SET_ERROR_UI, mApp.mMd5VerificationResult.getErrorInfo().getErrorName())
                            .sendToTarget();
                    return;
                }
                // Only the exact lowercase string "success" counts as passing.
                if ("success".equals(mApp.mMd5VerificationResult.getVerifyResult())) {
                    PayLog.d(TAG, "platformId is " + mPayActivity.platformId);
                    STATE = CHOOSE;
                    handlerChooseUI();
                } else {
                    PayLog.e(TAG, "HANDLER_CHECK_APPSIGN error");
                    mHandler.obtainMessage(HANDLER_SET_ERROR_UI, "该应用无支付权限").sendToTarget();
                }
               
            } else {
                PayLog.e(TAG, "HANDLER_GET_WHITELIST return data instanceof error");
                mHandler.obtainMessage(HANDLER_SET_ERROR_UI, "服务器返回异常").sendToTarget();
            }
        } else {
            PayLog.e(TAG, "HANDLER_GET_WHITELIST return data =null");
            if (!mApp.isNetworkAvailable()) {
                mHandler.obtainMessage(HANDLER_SET_ERROR_UI, "网络连接异常").sendToTarget();
            } else {
                mHandler.obtainMessage(HANDLER_AWAIT_UI, "服务器无数据返回").sendToTarget();
            }
        }
    }

    /** 页面显示：支付方式选择 **/
    private void handlerChooseUI() {
        // A new ChooseFragment is committed each time, and it re-reads STATE and resets the
        // selection. commitAllowingStateLoss lets the swap happen even when the reply arrives
        // after the activity state was saved.
        if (!mPayActivity.isFinishing()) {
            mDialog_pg.dismiss();
        }
        mPayActivity.getFragmentManager().beginTransaction()
                .replace(R.id.content_view, new ChooseFragment()).commitAllowingStateLoss();

        errorLayout.setVisibility(RelativeLayout.GONE);

        // On the method list the back arrow closes the whole screen.
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPayActivity.finish();
            }
        });
    }

    /** 页面显示：充值卡输入 **/
    private void initCardUI() {
        // Card entry replaces the list under the tag "card_fragment", and STATE becomes PAY so
        // that the back key and the back arrow return to the list.
        mPayActivity.getFragmentManager().beginTransaction()
                .replace(R.id.content_view, new CardFragment(), "card_fragment").commit();
        STATE = PAY;

        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PayActivity.this.STATE = CHOOSE;
                PayActivity.this.handlerChooseUI();
            }
        });
    }

    /** 充值卡支付方法 **/
    private void getCardPayInfo(String cardNumber) {
        // Shows the loader and sends the card number, AES-encrypted, with the order fields and
        // cardType "1". This call uses the PaymentHttpHandler singleton, and its reply arrives as
        // HANDLER_GET_CARD_INFO_RESULT.
        if (!mPayActivity.isFinishing()) {
            mDialog_pg.show();
        }
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("packageName", packageName);
        params.put("totalFee", goodsPrice);
        params.put("productname", goodsName);
        params.put("outTradeNo", tradeNum);
        params.put("cardNumber", EncryptUtils.AESEncrypt(cardNumber));
        params.put("cardType", "1");
        PaymentHttpHandler.getInstance().sendRequestWithIndex(mHandler, HANDLER_GET_CARD_INFO_RESULT,
                "GetCardPayInfo", params);
    }

    /** 充值卡支付结果处理方法 **/
    private void handlerCardPayInfo(Message msg) {
        // An error reply adds one to mApp.wrongNum and restores the typed number, and the card
        // fragment requires the check code once the count reaches three. Success resets the count;
        // a positive payAmount means the card does not cover the price and opens showLessUI,
        // otherwise the leftover balance goes to showConfirmUI.
        if (!isFinishing()) {
            mDialog_pg.dismiss();
        }
        if (msg.obj != null) {
            if (msg.obj instanceof CardPayResult) {
                mCardPayInfo = (CardPayResult) msg.obj;
                if (mCardPayInfo.getErrorInfo() != null) {
                    mApp.wrongNum = mApp.wrongNum + 1;
                    // editInput and wrongText exist here only because this reply follows a request
                    // made from the card fragment.
                    editInput.setText(cardNum);
                    editInput.setHint(R.string.hint_card);
                    wrongText.setText(mCardPayInfo.getErrorInfo().getErrorName());
                    return;
                }
                mApp.wrongNum = 0;
                if (mCardPayInfo.getPayAmount() > 0) {
                    showLessUI();
                } else {
                    // The leftover is the card value minus the price; for example, a card worth 50
                    // and a price of "30.00" gives 20.0, which appears in the dialog as "20.0".
                    double sum = DoubleOperationUtil.sub(mCardPayInfo.getCardValue(), Double.parseDouble(mPayActivity.goodsPrice));

                    if (!mPayActivity.isFinishing()) {
                        showConfirmUI(sum);
                    }
                }
            } else {
                mHandler.obtainMessage(HANDLER_AWAIT_UI, "服务器返回异常").sendToTarget();
            }
            // This network check runs after the reply has been handled, so it adds a toast only
            // when the device went offline meanwhile.
            if (!mApp.isNetworkAvailable()) {
                mHandler.obtainMessage(HANDLER_AWAIT_UI, "网络连接异常").sendToTarget();
                return;
            }
        } else {
            mHandler.obtainMessage(HANDLER_AWAIT_UI, "服务器无数据返回").sendToTarget();
            return;
        }
    }

    /** 充值卡支付多余提示自定义对话框 **/
    private void showConfirmUI(double sum) {
        // Full-screen dialog that shows the leftover amount. The layout size is set after show,
        // when the window exists. Continue uploads the trade with platformId 99, and since
        // mCardPayInfo is set, the card fields are included.
        final Dialog mDialog = new Dialog(mPayActivity, R.style.mydialog);
        mDialog.show();
        mDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mDialog.setContentView(R.layout.card_pay_confirm);

        TextView title = (TextView) mDialog.findViewById(R.id.pay_error_text);
        TextView price = (TextView) mDialog.findViewById(R.id.text_confirm_price);
        Button btnCancel = (Button) mDialog.findViewById(R.id.btn_cancel);
        Button btnGoon = (Button) mDialog.findViewById(R.id.btn_goon);

        String message = sum + "";
        price.setText(message);
        title.setText(R.string.card_confrim_text1);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        btnGoon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                upLoadTradeInfo();
                mDialog.dismiss();
            }
        });
    }

    /** 充值卡支付不足购买提示自定义对话框 **/
    private void showLessUI() {
        // Shows the card value and the amount still owed, and offers Alipay or WeChat for the
        // rest. mCardPayInfo stays set, so the later upload carries the card number together with
        // the chosen platform.
        final Dialog mDialog = new Dialog(mPayActivity, R.style.mydialog);
        mDialog.show();
        mDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mDialog.setContentView(R.layout.card_pay_less_view);

        TextView title = (TextView) mDialog.findViewById(R.id.text_goodsname);
        TextView price = (TextView) mDialog.findViewById(R.id.text_card_price);
        TextView amount = (TextView) mDialog.findViewById(R.id.text_card_amount);
        ImageView closeImage = (ImageView) mDialog.findViewById(R.id.imageClose);
        ImageView otherImage = (ImageView) mDialog.findViewById(R.id.imageAli);
        ImageView wxImage= (ImageView)mDialog.findViewById(R.id.imageWexin);

        title.setText(goodsName);
        // card_price_text is a format string that takes the card value as its argument.
        price.setText(getString(R.string.card_price_text, mCardPayInfo.getCardValue()));
        amount.setText(mCardPayInfo.getPayAmount() + "");
        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        otherImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Repeats the Alipay path of the method list: record the platform, check the
                // install, and either upload or offer the download.
                platformId = 1;
                thirdPackageName = "com.eg.android.AlipayGphone";
                thirdAppName = "支付宝钱包";
                if (checkPackageInfo(mPayActivity, thirdPackageName)) {
                    mDialog.dismiss();
                    if (mDialog_pg.isShowing()) {
                        mDialog_pg.dismiss();
                    }
                    // A new non-cancelable loader replaces the old one, so the user cannot dismiss
                    // it while the upload runs.
                    mDialog_pg = new LoadingDialog(mPayActivity, null, false);
                    mDialog_pg.setCancelable(false);
                    mDialog_pg.show();
                    mHandler.obtainMessage(HANDLER_STATE_PAY_UPLOAD_INFO).sendToTarget();
                } else {
                    mHandler.obtainMessage(HANDLER_DOWNLOAD_UI).sendToTarget();
                }
            }
        });
        wxImage.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Same flow for WeChat with platformId 2; onResume later reads the outcome.
                platformId = 2;//平台
                thirdPackageName = "com.tencent.mm";
                thirdAppName = "微信";
                if (checkPackageInfo(mPayActivity, thirdPackageName)) {
                    mDialog.dismiss();
                    if (mDialog_pg.isShowing()) {
                        mDialog_pg.dismiss();
                    }
                    mDialog_pg = new LoadingDialog(mPayActivity, null, false);
                    mDialog_pg.setCancelable(false);
                    mDialog_pg.show();
                    mHandler.obtainMessage(HANDLER_STATE_PAY_UPLOAD_INFO).sendToTarget();
                }else{
                    mHandler.obtainMessage(HANDLER_DOWNLOAD_UI).sendToTarget();
                }
            }    
        });
    }

    /** 第三方商家不存在，跳出自定义对话框 **/
    private void handlerDownloadUI() {
        // When the store app is installed, a download dialog for the missing payment app is shown;
        // otherwise a toast asks the user to get it. The dialog's back key finishes the whole
        // activity, and returning false still lets the dialog handle the key.
        if (checkPackageInfo(mPayActivity, "com.zalmevik.hiphone.appstore")) {
            mDialog = new DownloadDialog(mPayActivity, thirdAppName, thirdPackageName);
            if (!isFinishing()) {
                mDialog.show();
            }
            mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                        mPayActivity.finish();
                    }
                    return false;
                }
            });
        } else {
            mHandler.obtainMessage(HANDLER_AWAIT_UI, "请下载" + thirdAppName).sendToTarget();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * 上报支付平台结果
     */
    private void upLoadTradeInfo() {
        // 支付
        HashMap<String, String> params = new HashMap<String, String>();
        // Each platform gets its own codes. Code 0 sends platform 4 with order number "0", code 99
        // adds the card fields, and any other value adds none of these.
        switch (mPayActivity.platformId) {
        case 1:
            params.put("payPlatform", "1");
            params.put("payMode", "1");
            params.put("paymentType", "1");
            params.put("outTradeNo", tradeNum);
            params.put("sellerId", alipayUserAmount);
            break;
        case 2:
            params.put("payPlatform", "2");
            params.put("payMode", "2");
            params.put("outTradeNo", tradeNum);
            break;
        case 3:
            params.put("payPlatform", "3");
            params.put("payMode", "3");
            params.put("outTradeNo", tradeNum);
            break;
        case 4:
            params.put("payPlatform", "4");
            params.put("payMode", "4");
            params.put("outTradeNo", tradeNum);
            break;
        case 0:
            params.put("payPlatform", "4");
            params.put("payMode", "4");
            params.put("outTradeNo", "0");
            break;
        case 99:
            params.put("payPlatform", "99");
            params.put("payMode", "99");
            params.put("cardNumber", EncryptUtils.AESEncrypt(cardNum));
            params.put("cardType", "1");
            params.put("outTradeNo", tradeNum);
            break;
        }
        // Set when a card was checked, including card plus Alipay or WeChat from showLessUI; for
        // code 99 these entries rewrite the same values.
        if (mCardPayInfo != null) {
            // 优惠券支付
            params.put("cardNumber", EncryptUtils.AESEncrypt(cardNum));
            params.put("cardType", "1");
        }
        // 提交单据Id
        if (mUploadTradeInfoResult != null) {
            // After an earlier upload reply on this screen, its payInfoId is sent back with the
            // new request.
            params.put("payInfoId", mUploadTradeInfoResult.getPayInfoId());
        }

        params.put("packageName", packageName);
        params.put("thirdappName", appName);
        params.put("thirdAppCallBack", notifyUrl);
        params.put("productname", goodsName);
        params.put("totalFee", goodsPrice);
        params.put("body", goodsDesc);
        // Build.MODEL is the device model string.
        params.put("deviceType", Build.MODEL);

        // The reply is delivered to mHandler as HANDLER_STATE_PAY_UPLOAD_INFO_RESULT.
        if (PaymentApplication.mApp.mHttpManager != null) {
            PaymentApplication.mApp.mHttpManager.sendRequestWithIndex(mHandler, HANDLER_STATE_PAY_UPLOAD_INFO_RESULT,
                    "UploadTradeInfo", params);
        }
    }

    /**
     * Stores the reply, then picks the next step by platformId: Alipay and WeChat start their SDK
     * calls, and card payment completes at once. Any other code takes no step. A reply of the
     * wrong type shows the error panel when no platform is chosen and a toast otherwise.
     */
    private void handlerUploadTradeInfoResult(Message msg) {
        if (msg.obj != null) {
            if (msg.obj instanceof UploadTradeInfoResult) {
                // The reply is stored before the error check, so even an error reply supplies the
                // payInfoId for the next upload.
                mUploadTradeInfoResult = (UploadTradeInfoResult) msg.obj;
                if (mUploadTradeInfoResult.getErrorInfo() != null) {
                    PayLog.e(TAG, "HANDLER_STATE_PAY_UPLOAD_INFO return data is Error");
                    mHandler.obtainMessage(HANDLER_AWAIT_UI, mUploadTradeInfoResult.getErrorInfo().getErrorName())
                            .sendToTarget();
                    return;
                }
                switch (platformId) {
                case 1:// 支付宝支付
                    mHandler.obtainMessage(HANDLER_STATE_PAY_ALI_PAY).sendToTarget();
                    break;
                case 2://微信支付 
                	mHandler.obtainMessage(HANDLER_STATE_PAY_WX_PAY).sendToTarget();
                	break ;
                case 99://优惠券 
                    // For card-only payment, a successful upload counts as paid, so the screen
                    // closes with SUCCESS.
                    Toast.makeText(mPayActivity, "支付成功", Toast.LENGTH_SHORT).show();
                    mPayActivity.setActivityResult("SUCCESS");
                    mPayActivity.finish();
                    break;
                }
                	
            } else {
                PayLog.e(TAG, "HANDLER_STATE_PAY_UPLOAD_INFO return data instanceof error");
                // Code 0 reaches here only when no platform was chosen, so the full error panel is
                // used instead of a toast.
                if (platformId == 0) {
                    mHandler.obtainMessage(HANDLER_SET_ERROR_UI, "服务器返回异常").sendToTarget();
                } else {
                    mHandler.obtainMessage(HANDLER_AWAIT_UI, "服务器返回异常").sendToTarget();
                }
            }
        } else {
            PayLog.e(TAG, "HANDLER_STATE_PAY_UPLOAD_INFO return data =null");
            if (!mApp.isNetworkAvailable()) {
                mHandler.obtainMessage(HANDLER_AWAIT_UI, "网络连接异常").sendToTarget();
            } else {
                mHandler.obtainMessage(HANDLER_AWAIT_UI, "服务器无数据返回").sendToTarget();
            }
        }
    }

    /** 支付宝 获取付款信息 **/
    protected void getAliResult() {
        /** 支付宝 支付 **/
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask alipay = new PayTask(mPayActivity);
                // 调用支付接口
                PayLog.d(TAG, "payinfo is " + mUploadTradeInfoResult.getPlatFormAccessUrl());
                // PayTask.pay blocks until the Alipay flow ends, which is why it runs on a new
                // thread. The access URL is passed as the order string, and true asks the SDK to
                // show its own loading view.
                String result = alipay.pay(mUploadTradeInfoResult.getPlatFormAccessUrl(), true);
                Message msg = new Message();
                msg.what = HANDLER_STATE_PAY_ALI_PAY_RESULT;
                msg.obj = result;
                // The raw result string returns to the main thread as
                // HANDLER_STATE_PAY_ALI_PAY_RESULT.
                mHandler.sendMessage(msg);
            }
        };
        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    protected void handlerAliResult(String result) {
        if (!mPayActivity.isFinishing()) {
            mDialog_pg.dismiss();
        }
        // PayResult parses the raw string, and only its resultStatus is used.
        PayResult payResult = new PayResult(result);
        String resultInfo = payResult.getResultStatus();
        // 判断resultStatus 为“9000”则代表支付成功
        if (TextUtils.equals(resultInfo, "9000")) {
            Toast.makeText(mPayActivity, "支付成功", Toast.LENGTH_SHORT).show();
            mPayActivity.setActivityResult("SUCCESS");
            mPayActivity.finish();
        } else {
            // “8000”代表支付结果确认中
            if (TextUtils.equals(resultInfo, "8000")) {
                Toast.makeText(mPayActivity, "支付结果确认中...", Toast.LENGTH_SHORT).show();
                mPayActivity.setActivityResult("PENDING");
                mPayActivity.finish();
            } else {
                // 其他值判断为支付失败
                Toast.makeText(mPayActivity, "支付失败，请重新支付或者选择其他支付方式", Toast.LENGTH_SHORT).show();
                // A failure leaves the screen open so the user can pay again; if they back out,
                // the caller receives FAILED.
                mPayActivity.setActivityResult("FAILED");
            }
        }

    }

    /** 微信 获取付款信息 **/
    protected void getWxResult() {
    	// The access URL holds a JSON object whose fields fill the WeChat PayReq; optString yields
    	// "" for absent keys. If parsing fails, the request keeps its unset fields and is still
    	// sent.
    	PayReq request = new PayReq();
    	try {
    		Log.d("test", "mUploadTradeInfoResult.getPlatFormAccessUrl() is " + mUploadTradeInfoResult.getPlatFormAccessUrl());
			JSONObject json = new JSONObject(mUploadTradeInfoResult.getPlatFormAccessUrl());
			request.appId = json.optString("appid");
			request.partnerId = json.optString("partnerid");
			request.prepayId = json.optString("prepayid");
			request.packageValue= json.optString("package");
			request.nonceStr = json.optString("noncestr");
			request.timeStamp = json.optString("timestamp");
			request.sign = json.optString("sign");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		PayLog.e(TAG, "start to open wx...............");
		PayLog.e(TAG, "req.appId is " + request.appId);
		// The app id comes from the server reply, not from PayConst, and is registered just before
		// the request opens WeChat.
		msgApi.registerApp(request.appId);
		msgApi.sendReq(request) ;
    }

    /**
     * A null message, null object or empty text becomes the unknown-error text. The prefixed
     * message stays on the panel over the content until handlerChooseUI hides it.
     */
    private void handlerErrorUI(Message msg) {
        if (!isFinishing()) {
            mDialog_pg.dismiss();
        }
        String error = "";
        if (msg == null || msg.obj == null || SDKUtil.isEmpty(msg.obj.toString())) {
            error = "未知错误";
        } else {
            error = msg.obj.toString();
        }
        error = "出问题啦：" + error;
        errorLayout.setVisibility(RelativeLayout.VISIBLE);
        errorText.setText(error);
    }
    
    /**
     * Result code is always RESULT_OK; the caller tells outcomes apart by the payResult extra, and
     * the latest call wins. platformId is sent as a string, for example "2" after WeChat.
     */
    private void setActivityResult(String result) {
        mIntent.putExtra("payResult", result);
        mIntent.putExtra("platformId", String.valueOf(platformId));
        mIntent.putExtra("trade_no", tradeNum);
        PayLog.d(TAG, "tradeNum is " + tradeNum);
        PayActivity.this.setResult(RESULT_OK, mIntent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back on the method list closes the screen; on card entry it returns to the list. The
        // event is consumed either way.
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
            if (STATE == CHOOSE) {
                mPayActivity.finish();
            } else {
                STATE = CHOOSE;
                handlerChooseUI();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // onDestroy clears the loader's handler before dismissing the loader.
        if (mDialog != null) {
            mDialog.dismiss();
        }
        if (mDialog_pg != null) {
            mDialog_pg.clearHandler();
            mDialog_pg.dismiss();
        }
        super.onDestroy();

    }

    /**
     * 查询手机上某个应用是否安装
     * @param context
     * @param packageName
     * @return true:安装，false:未安装
     */
    public static boolean checkPackageInfo(Context context, String packageName) {
        // Null or empty names count as not installed; getApplicationInfo throws
        // NameNotFoundException for an absent package, which also gives false.
        if (packageName == null || "".equals(packageName))
            return false;
        ApplicationInfo info = null;
        try {
            info = context.getPackageManager().getApplicationInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        if (info == null) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * 获取第三方商家App的可支付平台
     * @param Str
     * @param Str2
     * @return 支持的平台
     */
    public static List<String> intersect(String[] Str, String[] Str2) {
        // A TreeMap removes duplicates and sorts the result in string order, so "10" would come
        // before "2". For example, {"99","1","2","1"} against {"1","2","3"} marks "1" and "2" and
        // returns ["1","2"]. The returned LinkedList can be modified, so initUI can remove from
        // it.
        TreeMap<String, Boolean> map = new TreeMap<String, Boolean>();
        List<String> result = new LinkedList<String>();
        for (String str : Str) {
            if (!map.containsKey(str)) {
                map.put(str.toString(), Boolean.FALSE);
            }
        }

        for (String str : Str2) {
            if (map.containsKey(str)) {
                map.put(str.toString(), Boolean.TRUE);
            }
        }
        for (Map.Entry<String, Boolean> entry : map.entrySet()) {
            if (entry.getValue().equals(Boolean.TRUE)) {
                result.add(entry.getKey());
            }
        }
        return result;

    }

    /**
     * Card-number entry screen; all shared state goes through mPayActivity. Each new view resets
     * the fragment to input mode, hides the check-code row and draws a new code from 1000 to 9999;
     * a random value of 0.5 gives (0.5*9+1)*1000 = 5500.
     */
    public static class CardFragment extends Fragment {
        private TextView randomText;
        private Button ok;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            mPayActivity.CARDSTATE = CARDINPUT;

            View view = inflater.inflate(R.layout.card_pay_view, container, false);

            mPayActivity.editInput = (MyEditText) view.findViewById(R.id.card_edit);
            mPayActivity.randomLayout = (LinearLayout) view.findViewById(R.id.random_layout);
            randomText = (TextView) view.findViewById(R.id.text_random);
            mPayActivity.wrongText = (TextView) view.findViewById(R.id.wrong_text);
            ok = (Button) view.findViewById(R.id.btn_confirm);

            mPayActivity.randomLayout.setVisibility(LinearLayout.GONE);
            randomText.setText(((int) ((Math.random() * 9 + 1) * 1000)) + "");

            // Reformats the number into groups of four separated by spaces. beforeTextChanged
            // records the old length and space count, onTextChanged copies the text and decides
            // whether to reformat, and afterTextChanged rewrites the field and moves the cursor.
            mPayActivity.editInput.addTextChangedListener(new TextWatcher() {
                int beforeTextLength = 0;
                int onTextLength = 0;
                boolean isChanged = false;
                int location = 0;// 记录光标的位置
                private StringBuffer buffer = new StringBuffer();
                int konggeNumberB = 0;
                private char[] tempChar;

                @Override
                public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {

                    // cardNum is updated only in input mode, so typing the check code never
                    // replaces the saved card number.
                    if (mPayActivity.CARDSTATE == CARDINPUT) {
                        mPayActivity.cardNum = mPayActivity.editInput.getTrimText();
                    }
                    // Any edit clears the previous error message.
                    mPayActivity.wrongText.setText("");

                    onTextLength = s.length();
                    buffer.append(s.toString());
                    // Reformatting is skipped when the length is unchanged or at most 3. isChanged
                    // is still true while the setText in afterTextChanged re-enters the watcher,
                    // so that nested pass returns here and does nothing.
                    if (onTextLength == beforeTextLength || onTextLength <= 3
                            || isChanged) {
                        isChanged = false;
                        return;
                    }
                    isChanged = true;

                }

                @Override
                public void beforeTextChanged(CharSequence s, int arg1, int arg2,
                        int arg3) {
                    beforeTextLength = s.length();
                    if (buffer.length() > 0) {
                        buffer.delete(0, buffer.length());
                    }
                    konggeNumberB = 0;
                    for (int i = 0; i < s.length(); i++) {
                        if (s.charAt(i) == ' ') {
                            konggeNumberB++;
                        }
                    }

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Every existing space is removed first, so that regrouping starts from bare
                    // digits.
                    if (isChanged) {
                        location = mPayActivity.editInput.getSelectionEnd();
                        int index = 0;
                        while (index < buffer.length()) {
                            if (buffer.charAt(index) == ' ') {
                                buffer.deleteCharAt(index);
                            } else {
                                index++;
                            }
                        }

                        // 每四位插入一个空格
                        index = 0;
                        // A space goes in at each index where index % 5 == 4. "12345678" becomes
                        // "1234 5678", and "123456789" becomes "1234 5678 9".
                        int konggeNumberC = 0;
                        while (index < buffer.length()) {
                            if (index % 5 == 4) {
                                buffer.insert(index, ' ');
                                konggeNumberC++;
                            }
                            index++;
                        }

                        // The cursor moves right by the number of added spaces. For example,
                        // typing the fifth digit after "1234" gives 0 spaces before and 1 after,
                        // so the cursor moves from 5 to 6.
                        if (konggeNumberC > konggeNumberB) {
                            location += (konggeNumberC - konggeNumberB);
                        }

                        tempChar = new char[buffer.length()];
                        buffer.getChars(0, buffer.length(), tempChar, 0);
                        String str = buffer.toString();
                        // The cursor is clamped into [0, text length] before it is placed.
                        if (location > str.length()) {
                            location = str.length();
                        } else if (location < 0) {
                            location = 0;
                        }

                        // This setText fires the watcher again; the isChanged flag stops it from
                        // formatting a second time.
                        mPayActivity.editInput.setText(str);
                        Editable etable = mPayActivity.editInput.getText();
                        Selection.setSelection(etable, location);
                        isChanged = false;
                    }

                }
            });

            // In check mode a matching code restores input mode and submits the saved card number,
            // and a mismatch clears the field; either way a new code is drawn. In input mode the
            // number is saved and, once three failures have built up, check mode starts instead of
            // a request.
            ok.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (mPayActivity.CARDSTATE == CARDVERTIFY) {
                        if (mPayActivity.editInput.getTrimText().equals(
                                randomText.getText().toString())) {
                            mPayActivity.CARDSTATE = CARDINPUT;
                            mPayActivity.randomLayout.setVisibility(LinearLayout.GONE);
                            mPayActivity.getCardPayInfo(mPayActivity.cardNum);
                        } else {
                            mPayActivity.editInput.requestFocus();
                            mPayActivity.editInput.setText("");
                            mPayActivity.wrongText.setText(R.string.error_wrong_random);
                        }
                        randomText.setText(((int) ((Math.random() * 9 + 1) * 1000)) + "");
                    } else {
                        mPayActivity.cardNum = mPayActivity.editInput.getTrimText();
                        // wrongNum lives on the application object, so the count survives fragment
                        // and activity recreation.
                        if (mApp.wrongNum >= 3) {
                            mPayActivity.CARDSTATE = CARDVERTIFY;
                            mPayActivity.editInput.setHint(R.string.hint_random);
                            mPayActivity.randomLayout.setVisibility(LinearLayout.VISIBLE);
                            mPayActivity.editInput.setText("");
                        } else {
                            mPayActivity.getCardPayInfo(mPayActivity.cardNum);
                        }
                    }

                }
            });
            return view;

        }

        @Override
        public void onDestroy() {
            super.onDestroy();
        }

    }
    
    /**
     * Method list screen. When STATE is CHOOSE it shows the price, clears any card and platform
     * selection and lists platList; otherwise the list stays empty.
     */
    public static class ChooseFragment extends Fragment {
        private ListView list;
        private PayAdapter adapter;
        private TextView price;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.activity_choose_pay, container, false);

            price = (TextView) view.findViewById(R.id.price);
            list = (ListView) view.findViewById(R.id.paylist);

            mPayActivity.plist = new ArrayList<String>();

            if (mPayActivity.STATE == CHOOSE) {
                price.setText(mPayActivity.goodsPrice);
                mPayActivity.mCardPayInfo = null;
                mPayActivity.cardNum = null;
                mPayActivity.platformId = 0;
                mPayActivity.plist = mPayActivity.platList;
            }

            if (adapter == null) {
                adapter = new PayAdapter(mPayActivity, mPayActivity.plist);
                list.setAdapter(adapter);
            } else {
                adapter.setData((mPayActivity.plist));
            }

            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Each entry is a platform code string, so "99" parses to 99; a non-numeric
                    // entry would throw NumberFormatException here.
                    int checkid = Integer.valueOf(mPayActivity.plist.get(position));
                    switch (checkid) {
                    // Card payment first needs the card-entry screen, and the upload happens only
                    // after the card check.
                    case 99:// 优惠卷
                        mPayActivity.platformId = 99;
                        mPayActivity.initCardUI();
                        break;
                    case 1:// 支付宝支付
                        // 跳转支付
                        mPayActivity.platformId = 1;
                        mPayActivity.thirdPackageName = "com.eg.android.AlipayGphone";
                        mPayActivity.thirdAppName = "支付宝钱包";
                        // Alipay is used only when its app is installed; otherwise the download
                        // prompt is posted with the name and package set just above.
                        if (checkPackageInfo(mPayActivity, mPayActivity.thirdPackageName)) {
                            if (mPayActivity.mDialog_pg.isShowing()) {
                                mPayActivity.mDialog_pg.dismiss();
                            }
                            mPayActivity.mDialog_pg = new LoadingDialog(mPayActivity, null, false);
                            mPayActivity.mDialog_pg.setCancelable(false);
                            mPayActivity.mDialog_pg.show();
                            mPayActivity.mHandler.obtainMessage(HANDLER_STATE_PAY_UPLOAD_INFO).sendToTarget();
                        } else {
                            mPayActivity.mHandler.obtainMessage(HANDLER_DOWNLOAD_UI).sendToTarget();
                        }
                        break;
                    
                    case 2:// 微信支付
                    	mPayActivity.platformId = 2;//平台
						mPayActivity.thirdPackageName = "com.tencent.mm";
						mPayActivity.thirdAppName = "微信";
						// Same install check for WeChat; the upload is followed by getWxResult and
						// then onResume.
						if (checkPackageInfo(mPayActivity, mPayActivity.thirdPackageName)) {
							if (mPayActivity.mDialog_pg.isShowing()) {
								mPayActivity.mDialog_pg.dismiss();
							}
							mPayActivity.mDialog_pg = new LoadingDialog(mPayActivity, null, false);
							mPayActivity.mDialog_pg.setCancelable(false);
							mPayActivity.mDialog_pg.show();
							mPayActivity.mHandler.obtainMessage(HANDLER_STATE_PAY_UPLOAD_INFO).sendToTarget();
						} else {
							mPayActivity.mHandler.obtainMessage(HANDLER_DOWNLOAD_UI).sendToTarget();
						}
                    	break;
                   
                    case 3:
                        // Code 3 only records the selection; this handler sends no request for it.
                        mPayActivity.platformId = 3;
                        break;
                    }
                }
            });
            return view;
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
        }
    }

    /** 页面显示状态 **/
    private static final int HANDLER_AWAIT_UI = 3;

    /**
     * Posts of this code are accepted but handleMessage does nothing for them.
     */
    private static final int HANDLER_LOADING_UI = 4;

    /**
     * Shows the full error panel, unlike HANDLER_AWAIT_UI, which only shows a toast.
     */
    private static final int HANDLER_SET_ERROR_UI = 5;

    /** 获取签名验证 **/
    private static final int HANDLER_CHECK_APPSIGN = 100;

    /**
     * Each request code pairs with a result code, which the HTTP layer uses as the what of its
     * reply.
     */
    private static final int HANDLER_CHECK_APPSIGN_RESULT = 101;

    /** 获取充值卡支付信息 **/
    private static final int HANDLER_GET_CARD_INFO_RESULT = 103;

    /** 第三方商家不存在，跳出自定义对话框 **/
    private static final int HANDLER_DOWNLOAD_UI = 201;

    /** 上报订单信息 **/
    private static final int HANDLER_STATE_PAY_UPLOAD_INFO = 202;

    /**
     * Result code of the trade upload; its handler chooses the Alipay, WeChat or card path.
     */
    private static final int HANDLER_STATE_PAY_UPLOAD_INFO_RESULT = 203;

    /** 支付宝支付 **/
    private static final int HANDLER_STATE_PAY_ALI_PAY = 204;

    /**
     * Carries the raw Alipay result string from the worker thread.
     */
    private static final int HANDLER_STATE_PAY_ALI_PAY_RESULT = 205;
    
    /** 微信支付 **/
    private static final int HANDLER_STATE_PAY_WX_PAY = 208;
 
}
