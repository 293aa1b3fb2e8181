package com.zalmevik.hitv.hicloud.util;

import java.util.Locale;

public class SDKUtil {
	public static boolean isEmpty(String s) {
		return s == null || s.trim().length() == 0;
	}

	/** Language id sent to the cloud: "0" Chinese, "1" English. */
	public static String getLocaleLanguage() {
		return Locale.getDefault().getLanguage().equals(Locale.CHINESE.getLanguage()) ? "0" : "1";
	}
}
