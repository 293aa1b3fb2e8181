/*
 * Static helpers that write "key==>value" messages under the single tag "pay", each at its own
 * level, and only when Log.isLoggable reports that level enabled for the tag.
 */
package com.zalmevik.hiphone.payment.util;

import android.util.Log;

public class PayLog {

	private static final String TAG = "pay";

	public static void w(String key, String value) {
		if (Log.isLoggable(TAG, Log.WARN)) {
			Log.w(TAG, key + "==>" + value);
		}
	}

	public static void e(String key, String value) {
		if (Log.isLoggable(TAG, Log.ERROR)) {
			Log.e(TAG, key + "==>" + value);
		}
	}

	public static void d(String key, String value) {
		if (Log.isLoggable(TAG, Log.DEBUG)) {
			Log.d(TAG, key + "==>" + value);
		}
	}

	public static void i(String key, String value) {
		if (Log.isLoggable(TAG, Log.INFO)) {
			Log.i(TAG, key + "==>" + value);
		}
	}

}
