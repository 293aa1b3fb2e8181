package com.zalmevik.hitv.logging;

import android.util.Log;

/**
 * Library log: writes to logcat under the configured logger name with the caller's tag in front
 * of the message. The optional int is how many stack frames above the caller name the origin.
 */
public class HiLog {
	private static LogConfigration sConfig = new LogConfigration();

	public static void setLogConfig(LogConfigration config) {
		if (config != null) {
			sConfig = config;
		}
	}

	public static void v(String tag, Object msg) {
		log(Log.VERBOSE, tag, msg, 0);
	}

	/** Without a tag the logger name alone marks the line. */
	public static void d(Object msg) {
		log(Log.DEBUG, "", msg, 0);
	}

	public static void i(Object msg) {
		log(Log.INFO, "", msg, 0);
	}

	public static void d(String tag, Object msg) {
		log(Log.DEBUG, tag, msg, 0);
	}

	public static void d(String tag, Object msg, int depth) {
		log(Log.DEBUG, tag, msg, depth);
	}

	public static void i(String tag, Object msg) {
		log(Log.INFO, tag, msg, 0);
	}

	public static void i(String tag, Object msg, int depth) {
		log(Log.INFO, tag, msg, depth);
	}

	public static void e(String tag, Object msg) {
		log(Log.ERROR, tag, msg, 0);
	}

	private static void log(int level, String tag, Object msg, int depth) {
		if (level < sConfig.getLogLevel()) {
			return;
		}
		String text = tag + ": " + msg;
		if (depth > 0) {
			StackTraceElement[] trace = new Throwable().getStackTrace();
			int at = Math.min(trace.length - 1, 2 + depth);
			text = text + " (" + trace[at].getFileName() + ":" + trace[at].getLineNumber() + ")";
		}
		Log.println(level, sConfig.getLoggerName(), text);
	}
}
