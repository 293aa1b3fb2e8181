/*
 * When registered as the application's lifecycle callbacks, it writes one HiLog debug line with
 * the activity's class name on create, resume and destroy. The other callbacks are empty.
 */
package com.zalmevik.hiphone.webappbase.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.zalmevik.hitv.logging.HiLog;

/** Logs the host's activity lifecycle into the library log. */
public class MyActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
    private static final String TAG = "ActivityLifecycle";

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        HiLog.d(TAG, "created " + activity.getClass().getName());
    }

    /**
     * Empty bodies are still required, because the interface declares these callbacks without
     * defaults.
     */
    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        HiLog.d(TAG, "resumed " + activity.getClass().getName());
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        HiLog.d(TAG, "destroyed " + activity.getClass().getName());
    }
}
