package com.zalmevik.hitv.hicloud.account.global;

import com.zalmevik.hitv.hicloud.account.AccountApplication;
import com.zalmevik.hitv.hicloud.account.common.SignonInfo;
import com.zalmevik.hitv.hicloud.bean.account.SignonReplyInfo;

/**
 * Signs this app on to the account server with its app key and secret and a login name and
 * password; empty name and password sign on anonymously (enough to send SMS codes). A successful
 * sign-on becomes Global's sign-on.
 */
public class SignonCall {
	private final String mAppKey;
	private final String mAppSecret;
	private final String mLoginName;
	private final String mPassword;

	public SignonCall(String appKey, String appSecret, String loginName, String password) {
		mAppKey = appKey;
		mAppSecret = appSecret;
		mLoginName = loginName;
		mPassword = password;
	}

	/** The sign-on (getReply() != 0 when refused), or null when the server did not answer. */
	public SignonInfo signon() {
		SignonReplyInfo reply = AccountApplication.mApp.mAccountService.signon(mAppKey, mAppSecret, mLoginName,
				mPassword, Global.getDeviceId());
		SignonInfo info = SignonInfo.fromSignonReplyInfo(reply, mLoginName);
		if (info != null && info.getReply() == 0) {
			Global.setSignonInfo(info);
		}
		return info;
	}
}
