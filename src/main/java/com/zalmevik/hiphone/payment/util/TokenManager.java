/*
 * Obtains a sign-on token for the payment app through the account service and keeps it fresh.
 * getToken first calls appAuthSSO with the device id and app credentials. A reply of 2 gives a
 * ready token from SSO, while any reply other than 1 or 2 leads to an anonymous signon with the
 * returned app code. A successful SSO path, or an anonymous path with status "0", stores the
 * SignonInfo on the application and calls refreshMode, which posts a delayed message to a handler
 * on a background HandlerThread. Message 1 refreshes the token in place and message 2 reruns
 * getToken, while the volatile tokenState records the latest outcome.
 */
package com.zalmevik.hiphone.payment.util;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.zalmevik.hiphone.payment.PaymentApplication;
import com.zalmevik.hiphone.payment.bean.SignonInfo;
import com.zalmevik.hitv.hicloud.bean.account.AppCodeSSO;
import com.zalmevik.hitv.hicloud.bean.account.SignonReplyInfo;
import com.zalmevik.hitv.hicloud.bean.global.HiSDKInfo;
import com.zalmevik.hitv.hicloud.factory.HiCloudServiceFactory;
import com.zalmevik.hitv.hicloud.service.HiCloudAccountService;
import com.zalmevik.hitv.hicloud.util.DeviceConfig;
import com.zalmevik.hitv.hicloud.util.SDKUtil;

import java.util.HashMap;
import java.util.Map;

public class TokenManager {
	

	private static final String TAG = "TokenManager";
	private static final String AppKey = "YOUR_APP_KEY";
	private static final String AppSecret = "YOUR_APP_SECRET";

	/**
	 * Holds one of the TOKEN_STATE_* codes below and is written by getToken. It is volatile so
	 * readers on other threads see the latest value.
	 */
	public static volatile int tokenState;
	public static final int TOKEN_STATE_NOT_SIGNON = 0;// 未认证
	public static final int TOKEN_STATE_NET_UNAVAILABLE = 1;// 网络不可用
	public static final int TOKEN_STATE_SIGNON_FAILED = 2;// 认证失败
	public static final int TOKEN_STATE_SIGNONING = 3;// 认证中
	public static final int TOKEN_STATE_SIGNON_SUCCESS = 4;// 成功

	/**
	 * Starts a dedicated thread named after TAG and returns its looper, so the account-service
	 * calls made in handleMessage run on that thread rather than the caller's.
	 */
	private static Looper createWorkerLooper() {
		HandlerThread thread = new HandlerThread(TAG);
		thread.start();
		return thread.getLooper();
	}

	/**
	 * Message 1 carries a token in obj, refreshes it, stores the new info and reschedules itself
	 * through refreshMode with true. Message 2 runs a full getToken again.
	 */
	private static Handler mValidTimeHandler = new Handler(createWorkerLooper()) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				HiSDKInfo hisdkInfo = new HiSDKInfo();
				hisdkInfo.setLanguageId(SDKUtil.getLocaleLanguage());
				hisdkInfo.setDomainName("account.service.example");

				HiCloudAccountService hiCloudAccountService = HiCloudServiceFactory.getHiCloudAccountService(hisdkInfo);
				String deviceId = DeviceConfig.getDeviceId(PaymentApplication.mContext);

				// Uses the token captured in obj when the message was posted, not the one
				// currently stored on the application.
				SignonReplyInfo signonReplyInfo = hiCloudAccountService.refreshToken((String) msg.obj);
				SignonInfo signonInfo = SignonInfo.fromSignonReplyInfo(signonReplyInfo, "", deviceId);

				Log.d("HttpHandler", "刷新后 Token:" + (signonInfo.getToken() != null ? "***" : "null"));
				Log.d("HttpHandler", "刷新后 Token有效期:" + signonInfo.getTokenExpireTime() + "s");

				// Scheduling from the new expiry keeps the refresh loop going as long as each
				// reply reports a non-negative expire time.
				refreshMode(signonInfo, true);

				PaymentApplication.mApp.setSignonInfo(signonInfo);

				break;
			case 2:
				getToken(PaymentApplication.mApp);
				break;
			}
		}
	};

	/**
	 * Schedules the next step one minute before expiry: 3600 s gives a delay of 3540 s (3,540,000
	 * ms), 60 s or less fires at once, and a negative expire time schedules nothing. Pending
	 * messages of the same kind are removed first, so this method never leaves more than one
	 * queued per kind.
	 */
	private static void refreshMode(SignonInfo signonReply, Boolean tokenMode) {
		if (signonReply != null) {
			int signonReplyTime = signonReply.getTokenExpireTime();
			if (signonReplyTime >= 0) {
				if (signonReplyTime > 60) {
					signonReplyTime -= 60;
				} else {
					signonReplyTime = 0;
				}
				
				
				long signonReplytimeDelay = signonReplyTime * 1000L;
				Log.d("HttpHandler", tokenMode + " refresh Token:" + (signonReply.getToken() != null ? "***" : "null"));
				Log.d("HttpHandler", "refresh Token有效期:" + signonReply.getTokenExpireTime() + "s");
				Log.d("HttpHandler", signonReplyTime + " s后开始刷新");
				if (tokenMode) {
					mValidTimeHandler.removeMessages(1);
					Message message = new Message();
					message.what = 1;
					message.obj = signonReply.getToken();
					mValidTimeHandler.sendMessageDelayed(message, signonReplytimeDelay);
				} else {
					mValidTimeHandler.removeMessages(2);
					mValidTimeHandler.sendEmptyMessageDelayed(2, signonReplytimeDelay);
				}
			}
		}
	}

	/**
	 * Returns the new SignonInfo, or null when the network is down or sign-on fails. Both success
	 * paths store the info on mApp before returning.
	 */
	public static SignonInfo getToken(PaymentApplication mApp) {
		SignonInfo signonInfo = null; // Subscriber认证信息
		Log.d("HttpHandler", "========fetchToken============");
		// Without a network, no service call is made, the service reference is cleared and the
		// state becomes NET_UNAVAILABLE.
		if (!mApp.isNetworkAvailable()) {
			mApp.mPaymentService = null;
			tokenState = TOKEN_STATE_NET_UNAVAILABLE;
			return signonInfo;
		}
		tokenState = TOKEN_STATE_SIGNONING;
		HiSDKInfo hisdkInfo = new HiSDKInfo();
		hisdkInfo.setLanguageId(SDKUtil.getLocaleLanguage());
		hisdkInfo.setDomainName("account.service.example");

		HiCloudAccountService hiCloudAccountService;

		Map<String, String> params = new HashMap<String, String>();

		String deviceId = DeviceConfig.getDeviceId(PaymentApplication.mContext);
		Log.d("ww", "deviceId:" + deviceId);

		hiCloudAccountService = HiCloudServiceFactory.getHiCloudAccountService(hisdkInfo);

		params.put("deviceId", deviceId);

		params.put("appKey", AppKey);
		params.put("appSecret", AppSecret);

		AppCodeSSO appCodeSSO = hiCloudAccountService.appAuthSSO(params);

		// A reply of 1 counts as failure and 2 means an SSO session exists whose token is used
		// directly. Any other reply continues with anonymous sign-on using the returned code.
		if (appCodeSSO != null && appCodeSSO.getReply() != 1) {

			if (appCodeSSO.getReply()!= 2) {
				Log.d("HttpHandler", "无SSO, 继续匿名认证");
				String appCode = appCodeSSO.getCode();
				// Clearing the reused map drops appKey and appSecret, so signon receives only
				// appCode, an empty loginName and deviceId.
				params.clear();
				params.put("appCode", appCode);
				params.put("loginName", "");
				params.put("deviceId", deviceId);
				SignonReplyInfo signonReply = hiCloudAccountService.signon(params);

				if (signonReply != null && signonReply.getReply() != 1) {
					signonInfo = SignonInfo.fromSignonReplyInfo(signonReply, "", deviceId);
					mApp.setSignonInfo(signonInfo);
					// An info whose status is not "0" is still stored and returned, but tokenState
					// becomes SIGNON_FAILED and nothing is scheduled.
					if (signonInfo != null && "0".equals(signonInfo.getStatus())) {
						tokenState = TOKEN_STATE_SIGNON_SUCCESS;
						// false queues message 2, a full getToken rerun shortly before expiry,
						// rather than a token refresh.
						refreshMode(signonInfo, false);
					} else {
						tokenState = TOKEN_STATE_SIGNON_FAILED;
					}
					return signonInfo;
				} else {
					mApp.mPaymentService = null;
					Log.d(TAG,
							"signon error:"
									+ (signonReply == null ? "" : signonReply.getError().getErrorCode()));
				}
			} else {
				Log.d("HttpHandler", "appCode====" + appCodeSSO.getCustomerId());
				signonInfo = SignonInfo.fromSignonReplyInfo(appCodeSSO.toSignonReply(), appCodeSSO.getLoginName(), deviceId);
				Log.d("HttpHandler", "ignonInfo.getSubscriberId()" + signonInfo.getSubscriberId());
				Log.d("HttpHandler", "signonInfo.getToken()" + (signonInfo.getToken() != null ? "***" : "null"));
				mApp.setSignonInfo(signonInfo);
				// SSO tokens are kept alive in place through message 1.
				refreshMode(signonInfo, true);
				tokenState = TOKEN_STATE_SIGNON_SUCCESS;
				Log.d("HttpHandler", "有SSO, 认证成功");
				return signonInfo;
			}
		} else {
			mApp.mPaymentService = null;
			Log.d("HttpHandler", "认证, mChcaService=null");
		}
		// Reached when appAuthSSO returns null or reply 1, or when the anonymous signon returns
		// null or reply 1.
		tokenState = TOKEN_STATE_SIGNON_FAILED;
		
		return null;
	}

}
