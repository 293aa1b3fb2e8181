/*
 * One shared instance holds a cached thread pool and a main-looper Handler. The pool reuses idle
 * threads and creates new ones without a limit for background work, and the Handler posts work to
 * the UI thread.
 */
package com.zalmevik.hiphone.webappbase.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Runs work in the background or on the main thread. */
public class TaskServiceUtil {
    private static final TaskServiceUtil INSTANCE = new TaskServiceUtil();
    private final ExecutorService mExecutor = Executors.newCachedThreadPool();
    /**
     * Bound to the main looper explicitly, so doForeTask posts to the UI thread from whichever
     * thread calls it.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public static TaskServiceUtil getInstance() {
        return INSTANCE;
    }

    public void doBackTask(Runnable task) {
        mExecutor.execute(task);
    }

    public void doForeTask(Runnable task) {
        mMainHandler.post(task);
    }
}
