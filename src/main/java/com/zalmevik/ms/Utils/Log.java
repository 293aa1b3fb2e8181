package com.zalmevik.ms.Utils;

/**
 * Prefixes every tag with "msdevice_", so tag "Net" logs as "msdevice_Net".
 */
public class Log {
	private static final String TAG = "msdevice_";

	/**
	 * Send a DEBUG log message.
	 * 
	 * @param tag
	 *            Used to identify the source of a log message. It usually
	 *            identifies the class or activity where the log call occurs.
	 * @param msg
	 *            The message you would like logged.
	 */
	public static int d(String tag, String msg) {
		// The gate checks the fixed prefix tag at DEBUG level, not the caller's tag, and a
		// suppressed call returns 0. v, i and w use the same DEBUG gate, so they are silent unless
		// that tag is set to DEBUG or lower.
		if (android.util.Log.isLoggable(TAG, android.util.Log.DEBUG)) {
			return android.util.Log.d(TAG + tag, msg);
		}

		return 0;
	}

	/**
	 * Send a VERBOSE log message.
	 * 
	 * @param tag
	 *            Used to identify the source of a log message. It usually
	 *            identifies the class or activity where the log call occurs.
	 * @param msg
	 *            The message you would like logged.
	 */
	public static int v(String tag, String msg) {
		if (android.util.Log.isLoggable(TAG, android.util.Log.DEBUG)) {
			return android.util.Log.v(TAG + tag, msg);
		}

		return 0;
	}
	
	/**
	 * Send an ERROR log message.
	 * 
	 * @param tag
	 *            Used to identify the source of a log message. It usually
	 *            identifies the class or activity where the log call occurs.
	 * @param msg
	 *            The message you would like logged.
	 */
	public static int e(String tag, String msg) {
		// Errors are never gated.
		return android.util.Log.e(TAG + tag, msg);
	}

	/**
	 * Send an INFO log message.
	 * 
	 * @param tag
	 *            Used to identify the source of a log message. It usually
	 *            identifies the class or activity where the log call occurs.
	 * @param msg
	 *            The message you would like logged.
	 */
	public static int i(String tag, String msg) {
		if (android.util.Log.isLoggable(TAG, android.util.Log.DEBUG)) {
			return android.util.Log.i(TAG + tag, msg);
		}

		return 0;
	}
	
	/**
	 * Send a WARN log message.
	 * 
	 * @param tag
	 *            Used to identify the source of a log message. It usually
	 *            identifies the class or activity where the log call occurs.
	 * @param msg
	 *            The message you would like logged.
	 */
	public static int w(String tag, String msg) {
		if (android.util.Log.isLoggable(TAG, android.util.Log.DEBUG)) {
			return android.util.Log.w(TAG + tag, msg);
		}

		return 0;
	}
}
