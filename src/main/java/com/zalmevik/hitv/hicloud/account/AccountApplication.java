package com.zalmevik.hitv.hicloud.account;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.zalmevik.hitv.hicloud.account.common.HiAccountCallBack;
import com.zalmevik.hitv.hicloud.account.common.SignonInfo;
import com.zalmevik.hitv.hicloud.account.data.DatabaseUtil;
import com.zalmevik.hitv.hicloud.account.global.AccountService;
import com.zalmevik.hitv.hicloud.account.global.Global;
import com.zalmevik.hitv.hicloud.account.global.SignonCall;

/**
 * State the account screens share inside the host app: the account service and how many SMS codes
 * were sent in this process. init is called by the host screen before any account page runs.
 */
public class AccountApplication {
	public static AccountApplication mApp;
	private static Context sContext;

	public AccountService mAccountService = new AccountService();
	public int sendMsgTime = 0;
	private String mLoginName;
	private String mAppKey;
	private String mAppSecret;
	private SignonInfo mSignonInfo;

	/** The shared instance set up for an app (key, secret) signing on as loginName (null: anonymous). */
	public static synchronized AccountApplication getInstance(Context context, String deviceId, String loginName,
			String appKey, String appSecret) {
		init(context);
		mApp.mLoginName = loginName == null ? "" : loginName;
		mApp.mAppKey = appKey;
		mApp.mAppSecret = appSecret;
		return mApp;
	}

	/** Signs on in the background; getSignonInfo then holds the result (signon flag 0 ok, 1 failed). */
	public void signon(final HiAccountCallBack callBack) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				SignonInfo info = new SignonCall(mAppKey, mAppSecret, mLoginName, "").signon();
				if (info != null) {
					info.setSignonFlag(info.getReply() == 0 ? 0 : 1);
				}
				mSignonInfo = info;
				if (info != null && info.getReply() == 0) {
					callBack.onSuccess(0);
				} else {
					callBack.onFailure(info == null ? "no reply" : String.valueOf(info.getError()));
				}
			}
		}).start();
	}

	public SignonInfo getSignonInfo() {
		return mSignonInfo;
	}

	/** Signs out locally: the sign-on, customer info and saved password are dropped. */
	public void exit() {
		mSignonInfo = null;
		Global.setSignonInfo(null);
		Global.setCustomerInfo(null);
		DatabaseUtil.getConnection(sContext).updatePassword("", "");
	}

	public static synchronized void init(Context context) {
		if (mApp == null) {
			sContext = context.getApplicationContext();
			mApp = new AccountApplication();
		}
	}

	public static Context getContext() {
		return sContext;
	}

	/** The host app's label. */
	public static String getAppName(Context context) {
		ApplicationInfo info = context.getApplicationInfo();
		return String.valueOf(context.getPackageManager().getApplicationLabel(info));
	}
}
