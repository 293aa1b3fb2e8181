package com.ms.smartsoundbox;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Retrofit hands enqueue() callbacks to the main thread on a phone (it detects Android by the VM
 * name); on the host JVM it would call them on OkHttp's thread. This shadow gives it the phone's
 * main-thread executor. Named with instrumentedPackages=retrofit2 in robolectric.properties.
 */
@Implements(className = "retrofit2.Platform", isInAndroidSdk = false)
public class MainThreadRetrofit {
    @Implementation
    protected Executor defaultCallbackExecutor() {
        final Handler main = new Handler(Looper.getMainLooper());
        return main::post;
    }
}
