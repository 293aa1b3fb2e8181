/*
 * Thin wrappers over android.util.Log that put TAG in front of every tag, so tag "Login" logs
 * under TAG followed by "Login". Each wrapper returns Log's own result.
 */
package com.ms.smartsoundbox.utils;

import android.util.Log;

public class AccountLogger {
    private static final String TAG = "account-SmartBox-";

    public static int d(String tag, String message) {
        return Log.d(TAG + tag, message);
    }

    public static int v(String tag, String message) {
        Log.isLoggable(TAG, Log.DEBUG);
        return Log.v(TAG + tag, message);
    }

    public static int e(String tag, String message) {
        return Log.e(TAG + tag, message);
    }

    public static int i(String tag, String message) {
        Log.isLoggable(TAG, Log.DEBUG);
        return Log.i(TAG + tag, message);
    }

    public static int w(String tag, String message) {
        Log.isLoggable(TAG, Log.DEBUG);
        return Log.w(TAG + tag, message);
    }
}
