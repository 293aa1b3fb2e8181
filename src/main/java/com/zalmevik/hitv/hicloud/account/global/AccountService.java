/*
 * Wraps each account server request the same way. A public method packs its arguments, and call
 * gets a fresh HiCloudAccountService for the request's token through service. It then runs one
 * service method in an anonymous Call and turns any RuntimeException into a logged null. No state
 * is kept between calls, so callers must test every result for null before reading it.
 */
package com.zalmevik.hitv.hicloud.account.global;

import com.zalmevik.hitv.hicloud.bean.account.CustomerInfo;
import com.zalmevik.hitv.hicloud.bean.account.PicList;
import com.zalmevik.hitv.hicloud.bean.account.ReplyInfo;
import com.zalmevik.hitv.hicloud.bean.account.SignonReplyInfo;
import com.zalmevik.hitv.hicloud.bean.global.HiSDKInfo;
import com.zalmevik.hitv.hicloud.factory.HiCloudServiceFactory;
import com.zalmevik.hitv.hicloud.service.HiCloudAccountService;
import com.zalmevik.hitv.hicloud.util.SDKUtil;
import com.zalmevik.hitv.logging.HiLog;

import java.util.HashMap;
import java.util.Map;

/**
 * The account server calls of the account screens, through the cloud's account service. Every
 * call answers null when the server cannot be reached.
 */
public class AccountService {
	private static final String TAG = "AccountService";

	/**
	 * Each service carries the token and the language id from SDKUtil ("0" for a Chinese locale,
	 * "1" otherwise).
	 */
	private HiCloudAccountService service(String token) {
		HiSDKInfo info = new HiSDKInfo();
		info.setToken(token);
		info.setLanguageId(SDKUtil.getLocaleLanguage());
		return HiCloudServiceFactory.getHiCloudAccountService(info);
	}

	/**
	 * One service request, so call can give every method below the same setup and error handling.
	 */
	private interface Call<T> {
		T run(HiCloudAccountService service);
	}

	/**
	 * Only unchecked exceptions are caught, since run declares none; the caller just gets null,
	 * and the cause shows only in the log.
	 */
	private <T> T call(String token, Call<T> call) {
		try {
			return call.run(service(token));
		} catch (RuntimeException e) {
			HiLog.e(TAG, "account server call failed: " + e);
			return null;
		}
	}

	/**
	 * There is no token yet because this request is what obtains one, so service gets null.
	 */
	public SignonReplyInfo signon(String appKey, String appSecret, String loginName, String password, String deviceId) {
		final Map<String, String> map = new HashMap<String, String>();
		map.put("appKey", appKey);
		map.put("appSecret", appSecret);
		map.put("loginName", loginName);
		map.put("password", password);
		map.put("deviceId", deviceId);
		return call(null, new Call<SignonReplyInfo>() {
			public SignonReplyInfo run(HiCloudAccountService s) {
				return s.signon(map);
			}
		});
	}

	public CustomerInfo getCustomerInfo(final String token) {
		return call(token, new Call<CustomerInfo>() {
			public CustomerInfo run(HiCloudAccountService s) {
				return s.getCustomerInfo(token);
			}
		});
	}

	/**
	 * Map-based calls take their token from the "accessToken" entry; without that entry the
	 * service is built with a null token. The map itself is sent unchanged.
	 */
	public ReplyInfo updateCustomerInfo(final HashMap<String, String> map) {
		return call(map.get("accessToken"), new Call<ReplyInfo>() {
			public ReplyInfo run(HiCloudAccountService s) {
				return s.updateCustomerInfo(map);
			}
		});
	}

	public PicList getCustomerPicList(final String token) {
		return call(token, new Call<PicList>() {
			public PicList run(HiCloudAccountService s) {
				return s.getCustomerPicList(token);
			}
		});
	}

	public ReplyInfo verifyMobile(final HashMap<String, String> map) {
		return call(map.get("accessToken"), new Call<ReplyInfo>() {
			public ReplyInfo run(HiCloudAccountService s) {
				return s.verifyMobile(map);
			}
		});
	}

	public ReplyInfo findPassword(final HashMap<String, String> map) {
		return call(map.get("accessToken"), new Call<ReplyInfo>() {
			public ReplyInfo run(HiCloudAccountService s) {
				return s.findPassword(map);
			}
		});
	}

	public ReplyInfo logout(final HashMap<String, String> map) {
		return call(map.get("accessToken"), new Call<ReplyInfo>() {
			public ReplyInfo run(HiCloudAccountService s) {
				return s.logout(map);
			}
		});
	}

	public ReplyInfo checkPassword(final String token, final String password) {
		return call(token, new Call<ReplyInfo>() {
			public ReplyInfo run(HiCloudAccountService s) {
				return s.checkPassword(token, password);
			}
		});
	}

	public ReplyInfo modifyPassword(final String token, final String oldPassword, final String newPassword) {
		return call(token, new Call<ReplyInfo>() {
			public ReplyInfo run(HiCloudAccountService s) {
				return s.modifyPassword(token, oldPassword, newPassword);
			}
		});
	}

	public ReplyInfo sendMobileAuthCode(final String token, final String mobile) {
		return call(token, new Call<ReplyInfo>() {
			public ReplyInfo run(HiCloudAccountService s) {
				return s.sendMobileAuthCode(token, mobile);
			}
		});
	}

	public ReplyInfo checkMobileAuthCode(final String token, final String mobile, final String code) {
		return call(token, new Call<ReplyInfo>() {
			public ReplyInfo run(HiCloudAccountService s) {
				return s.checkMobileAuthCode(token, mobile, code);
			}
		});
	}

	/**
	 * Like signon, this runs without a token and answers a SignonReplyInfo.
	 */
	public SignonReplyInfo mobileAuthCodeRegist(final HashMap<String, String> map) {
		return call(null, new Call<SignonReplyInfo>() {
			public SignonReplyInfo run(HiCloudAccountService s) {
				return s.mobileAuthCodeRegist(map);
			}
		});
	}
}
