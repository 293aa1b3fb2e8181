package com.zalmevik.hitv.hicloud.account.util;

import com.zalmevik.hitv.logging.HiLog;

/**
 * Account screens' log, written through the library log.
 */
public class MyLog {
	public static void d(String tag, String msg) {
		HiLog.d(tag, msg);
	}

	public static void i(String tag, String msg) {
		HiLog.i(tag, msg);
	}

	public static void e(String tag, String msg) {
		HiLog.e(tag, msg);
	}
}
