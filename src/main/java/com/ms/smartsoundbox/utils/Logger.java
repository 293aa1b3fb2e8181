/*
 * Thin wrapper over android.util.Log that writes every message under one fixed tag, prefixed with
 * the caller-supplied location and an arrow, so all app output can be filtered by that single tag.
 */
package com.ms.smartsoundbox.utils;

import android.util.Log;

public class Logger {
    private static final String TAG = "SmartBox";

    public static void d(String where, String msg) {
        Log.d(TAG, where + "--> " + msg);
    }
    public static void d(String where, boolean msg) {
        Log.d(TAG, where + "--> " + msg);
    }
    public static void d(String where, String msg, Throwable e) {
        Log.d(TAG, where + "--> " + msg, e);
    }

    /**
     * The v method and the two-argument e method omit the space after the arrow.
     */
    public static void v(String where, String msg) {
        Log.v(TAG, where + "-->" + msg);
    }

    public static void e(String where, String msg) {
        Log.e(TAG, where + "-->" + msg);
    }

    public static void e(String where, String msg, Throwable e) {
        Log.e(TAG,where + "--> " + msg, e);
    }

    public static void i(String  where, String msg) {
        Log.i(TAG, where + "--> " + msg);
    }

    public static void w(String where, String msg) {
        Log.w(TAG, where + "--> " + msg);
    }
}
