package com.zalmevik.hiphone.webappbase.util;

/** Shutdown flag of the page-loading threads (WebViewThread stops waiting once it is set). */
public class LoadUrlThreadPool {
    public static volatile boolean sIsShutdown = false;

    public static void shutdownNow() {
        sIsShutdown = true;
    }
}
