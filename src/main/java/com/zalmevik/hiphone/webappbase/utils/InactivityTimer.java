/*
 * Keeps one delayed finish() call pending on the main looper. Each onActivity call cancels it and
 * schedules it again, so the activity finishes only after five full minutes without a call.
 * onPause and shutdown cancel it, and onResume restarts the full delay.
 */
package com.zalmevik.hiphone.webappbase.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/** Closes the scanner after five minutes without a scan while it is in front. */
public class InactivityTimer {
    private static final long INACTIVITY_DELAY_MS = 5 * 60 * 1000L;
    private final Activity mActivity;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mFinish = new Runnable() {
        @Override
        public void run() {
            mActivity.finish();
        }
    };

    public InactivityTimer(Activity activity) {
        mActivity = activity;
        onActivity();
    }

    public void onActivity() {
        mHandler.removeCallbacks(mFinish);
        mHandler.postDelayed(mFinish, INACTIVITY_DELAY_MS);
    }

    public void onResume() {
        onActivity();
    }

    public void onPause() {
        mHandler.removeCallbacks(mFinish);
    }

    public void shutdown() {
        mHandler.removeCallbacks(mFinish);
    }
}
