package com.zalmevik.hitv.hicloud.account.global;

import com.zalmevik.hitv.hicloud.account.AccountApplication;
import com.zalmevik.hitv.hicloud.account.common.SignonInfo;
import com.zalmevik.hitv.hicloud.bean.account.CustomerInfo;
import com.zalmevik.hitv.hicloud.util.DeviceConfig;

/**
 * The signed-on account of this process: its sign-on (token) and customer info.
 */
public class Global {
	private static SignonInfo sSignonInfo;
	private static CustomerInfo sCustomerInfo;

	public static SignonInfo getSignonInfo() {
		return sSignonInfo;
	}

	public static void setSignonInfo(SignonInfo info) {
		sSignonInfo = info;
	}

	public static CustomerInfo getCustomerInfo() {
		return sCustomerInfo;
	}

	public static void setCustomerInfo(CustomerInfo info) {
		sCustomerInfo = info;
	}

	/** The sign-on's token, "" when nobody is signed on. */
	public static String getToken() {
		return sSignonInfo == null || sSignonInfo.getToken() == null ? "" : sSignonInfo.getToken();
	}

	public static String getDeviceId() {
		return DeviceConfig.getDeviceId(AccountApplication.getContext());
	}
}
