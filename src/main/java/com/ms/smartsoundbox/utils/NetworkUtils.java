/*
 * Checks whether a host is reachable by running the system ping binary, then reports the outcome
 * to a Comparable used as a callback.
 */
package com.ms.smartsoundbox.utils;

import java.io.IOException;

public class NetworkUtils {
    private static final String TAG = "NetworkUtils";

    /**
     * Blocks the calling thread until ping exits, up to about three seconds given the -w 3
     * deadline, so a call from the UI thread stalls that thread for that time.
     */
    public static void isNetWorkAvailableOfGet(String url, final Comparable<Boolean> comparable) {
        // Starts at -1, so an exception before waitFor returns leaves a nonzero value and the
        // callback receives false.
        int i = -1;
        Runtime runtime = Runtime.getRuntime();
        String cmd = "/system/bin/ping -c 3 -w 3 " + url;
        Process p = null;
        try {
            p = runtime.exec(cmd);
            i = p.waitFor();
            if (i == 0) {
                Logger.i(TAG, "ping success");
            } else {
                Logger.i(TAG, "ping failure");
            }
        } catch (InterruptedException e) {
            Logger.i(TAG, "ping InterruptedException: " + e);
        } catch (IOException e) {
            Logger.i(TAG, "ping IOException: " + e);
        } finally {
            if (p != null) {
                p.destroy();
            }
            runtime.gc();
            // Reports the result once: reachable only if ping exited with 0
            if (comparable != null) {
                comparable.compareTo(i == 0);
            }
        }
    }
}
