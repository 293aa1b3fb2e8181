// Stand-in for com.tencent.ai.tvs.base.report.ReportManager (Tencent TVS SDK error reporting): writes the report
// to the log.
package com.tencent.ai.tvs.base.report;

import android.util.Log;

public class ReportManager {
    private static final String TAG = "TVSReport";

    public static void reportClientError(String servant, String func, int errCode, String errMsg) {
        Log.w(TAG, servant + "." + func + " error " + errCode + ": " + errMsg);
    }

    public static void reportClientError(String servant, String func, int errCode, String errMsg,
                                         int bizCode, int extra1, int extra2) {
        Log.w(TAG, servant + "." + func + " error " + errCode + ": " + errMsg + " (code " + bizCode + ")");
    }
}
