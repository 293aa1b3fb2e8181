/*
 * Static holder of the current self-upgrade offer, shared by the upgrade worker and its UI.
 * setStrategy records the offer and resets the stage to offered. The worker then moves the stage
 * to downloading and to downloaded, or back to offered when the download fails. getApkStoragePath
 * needs a context from setStrategy or setContext first. notify closes the app on the main thread
 * when the user turns down a forced upgrade.
 */
package com.zalmevik.upgrade;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.zalmevik.upgrade.util.SUSLog;

import java.io.File;

/**
 * State of the running self upgrade: the offered version, its apk, the stage
 * (3 offered, 4 downloading, 11 downloaded) and the user's answers (notify 16 confirm,
 * 17 ignore/cancel, 10 install cancelled).
 */
public class Global {
    private static final String TAG = "Global";
    public static final int STAGE_OFFERED = 3;
    public static final int STAGE_DOWNLOADING = 4;
    public static final int STAGE_DOWNLOADED = 11;

    private static Context sContext;
    private static UpgradeEventHandler sHandler;
    private static String sTargetVerName;
    private static int sTargetVerCode;
    private static long sApkSize;
    private static String sTargetVerDescribe;
    private static int sUpdateFlag;
    private static String sRuleId;
    private static String sApkUrl;
    /**
     * Volatile so that a stage written on the worker thread is seen by reads on other threads.
     */
    private static volatile int sUpgradeStage;

    static void setStrategy(Context context, UpgradeEventHandler handler, String verName, int verCode, long apkSize,
                            String describe, int updateFlag, String ruleId, String apkUrl) {
        // Only the application context is kept, so the static field holds no Activity.
        sContext = context.getApplicationContext();
        sHandler = handler;
        sTargetVerName = verName;
        sTargetVerCode = verCode;
        sApkSize = apkSize;
        sTargetVerDescribe = describe;
        sUpdateFlag = updateFlag;
        sRuleId = ruleId;
        sApkUrl = apkUrl;
        sUpgradeStage = STAGE_OFFERED;
    }

    static void setContext(Context context) {
        sContext = context.getApplicationContext();
    }

    public static Context getContext() { return sContext; }
    public static String getTargetVerName() { return sTargetVerName; }
    public static int getTargetVerCode() { return sTargetVerCode; }
    public static long getApkSize() { return sApkSize; }
    public static String getTargetVerDescribe() { return sTargetVerDescribe; }
    public static int getUpdateFlag() { return sUpdateFlag; }
    public static String getRuleId() { return sRuleId; }
    static String getApkUrl() { return sApkUrl; }
    public static int getUpgradeStage() { return sUpgradeStage; }
    static void setUpgradeStage(int stage) { sUpgradeStage = stage; }

    public static String getApkStoragePath() {
        // Prefers the app's external files dir and falls back to internal storage when that is
        // unavailable. The file name carries the target version code, so version 42 is saved as
        // <package>_42.apk in the upgrade folder.
        File dir = new File(sContext.getExternalFilesDir(null) != null ? sContext.getExternalFilesDir(null) : sContext.getFilesDir(), "upgrade");
        dir.mkdirs();
        return new File(dir, sContext.getPackageName() + "_" + sTargetVerCode + ".apk").getAbsolutePath();
    }

    /** A refused forced upgrade (17, or 10 after the installer) closes the app. */
    public static void notify(int event) {
        SUSLog.d(TAG, "notify " + event + " stage " + sUpgradeStage + " flag " + sUpdateFlag);
        if ((event == 17 || event == 10) && sUpdateFlag == 2 && sHandler != null) {
            final UpgradeEventHandler handler = sHandler;
            // The handler is copied into a final local for the posted runnable, so finishApp runs
            // on the main thread whatever thread called notify.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    handler.finishApp();
                }
            });
        }
    }
}
