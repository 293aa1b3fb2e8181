package com.zalmevik.hitv.hicloud.account.global;

import com.zalmevik.hitv.hicloud.account.R;

/**
 * The message for an account server error code: string error_<code>, or error_unknown.
 */
public class ErrorcodeMap {
	public static int getErrorcode(String serverCode) {
		try {
			return R.string.class.getField("error_" + serverCode).getInt(null);
		} catch (Exception e) {
			return R.string.error_unknown;
		}
	}
}
