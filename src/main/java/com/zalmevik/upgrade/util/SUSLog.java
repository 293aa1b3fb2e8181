package com.zalmevik.upgrade.util;

import android.util.Log;

/** Log of the self upgrade. */
public class SUSLog {
    public static void d(String tag, String msg) {
        Log.d("SelfUpgrade-" + tag, String.valueOf(msg));
    }
}
