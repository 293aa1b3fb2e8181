/*
 * Finds out whether the server offers a newer version of the running app and, if so, stores its
 * details in Global and opens SelfUpgradeActivity. upgrade starts a background thread. check reads
 * the installed versionCode, gets the strategy JSON through loadStrategy, works out flag and
 * offer, then posts to the main looper, where the handler hears the result and the screen is
 * launched.
 */
package com.zalmevik.upgrade;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.zalmevik.upgrade.ui.SelfUpgradeActivity;
import com.zalmevik.upgrade.util.IgnoreList;
import com.zalmevik.upgrade.util.SUSLog;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Asks the upgrade server for this app's upgrade strategy and, when a newer version is offered,
 * shows SelfUpgradeActivity. mode 0 is the automatic check (an ignored optional version is not
 * offered again), mode 1 the user's own check. The server is the system property
 * "selfupgrade.server" (a loopback stand-in in tests), default http://upgrade.service.example.
 */
public class SelfUpgrader {
    private static final String TAG = "SelfUpgrader";
    public static final String SERVER_PROPERTY = "selfupgrade.server";

    public static void upgrade(final Context context, final String token, final int mode, final int iconRes,
                               final int appNameRes, String extra, final UpgradeEventHandler handler) {
        // Set before the thread starts, because IgnoreList reads its preferences through Global's
        // context on that thread.
        Global.setContext(context);
        new Thread(new Runnable() {
            @Override
            public void run() {
                check(context, token, mode, handler);
            }
        }, TAG).start();
    }

    private static void check(final Context context, String token, int mode, final UpgradeEventHandler handler) {
        int current = 0;
        try {
            // When the package info can't be read, current stays 0, so any positive target counts
            // as newer.
            current = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            SUSLog.d(TAG, "no package info " + e);
        }
        final JSONObject strategy = loadStrategy(context.getPackageName(), current, token);
        final int target = strategy == null ? current : strategy.optInt("targetVerCode", current);
        // Flag is 0 whenever there is no strategy or the target is not above current, and a
        // missing updateFlag counts as 1. For example, current 5 and targetVerCode 7 with no
        // updateFlag give flag 1.
        final int flag = strategy == null || target <= current ? 0 : strategy.optInt("updateFlag", 1);
        final String ruleId = strategy == null ? "" : strategy.optString("ruleId");
        // Only an automatic check (mode 0) of an optional upgrade (flag 1) looks at the ignore
        // list: with ruleId recorded at 7, offer is false. Mode 1 or flag 2 still offer. Since
        // flag is non-zero only with a strategy, offer implies strategy is non-null.
        final boolean offer = flag != 0 && !(mode == 0 && flag == 1 && IgnoreList.isIgnored(ruleId, target));
        SUSLog.d(TAG, "current " + current + " target " + target + " flag " + flag + " offer " + offer);
        // The handler call and the launch run on the main thread, and handleLoadStrategySuccess
        // runs even when nothing is offered, with flag 0.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (handler != null) {
                    handler.handleLoadStrategySuccess(target, flag);
                }
                if (offer) {
                    Global.setStrategy(context, handler, strategy.optString("targetVerName"), target,
                            strategy.optLong("apkSize"), strategy.optString("describe"), flag, ruleId,
                            strategy.optString("apkUrl"));
                    SelfUpgradeActivity.launch(context);
                }
            }
        });
    }

    private static JSONObject loadStrategy(String packageName, int versionCode, String token) {
        HttpURLConnection conn = null;
        try {
            // The server comes from the system property when it is set, and a null token is sent
            // as empty.
            String url = System.getProperty(SERVER_PROPERTY, "http://upgrade.service.example")
                    + "/selfupgrade/strategy?packageName=" + URLEncoder.encode(packageName, "UTF-8")
                    + "&versionCode=" + versionCode + "&token=" + URLEncoder.encode(token == null ? "" : token, "UTF-8");
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            // Any status other than 200, like any exception below, gives null, which check treats
            // as up to date.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // Reads until read returns 0 or -1, then decodes the whole body as UTF-8.
            for (int n; (n = in.read(buf)) > 0; ) {
                bytes.write(buf, 0, n);
            }
            in.close();
            return new JSONObject(bytes.toString("UTF-8"));
        } catch (Exception e) {
            SUSLog.d(TAG, "no strategy: " + e);
            return null;
        } finally {
            if (conn != null) conn.disconnect();
        }
    }
}
