/*
 * Runs the self-upgrade download and install steps on one background thread that is created
 * lazily. Each request is a queued message, so download and install run one at a time in arrival
 * order. download streams the apk from Global's URL to Global's storage path, updates Global's
 * stage and posts progress and the result to SelfUpgradeActivity on the main thread. install hands
 * the saved file to the system installer.
 */
package com.zalmevik.upgrade;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import androidx.core.content.FileProvider;

import com.zalmevik.upgrade.ui.SelfUpgradeActivity;
import com.zalmevik.upgrade.util.SUSLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Worker of the self upgrade: message 4 downloads the offered apk (an optional upgrade's dialog is
 * opened again once it is downloaded), 11 opens the system installer.
 */
public class SelfUpgradeService {
    private static final String TAG = "SelfUpgradeService";
    public static final int MSG_DOWNLOAD = 4;
    public static final int MSG_INSTALL = 11;
    private static Handler sHandler;
    private static final Handler sUi = new Handler(Looper.getMainLooper());

    /**
     * Synchronized so that two first calls cannot each create a handler thread.
     */
    public static synchronized void sendEmptyMessage(int what) {
        if (sHandler == null) {
            HandlerThread thread = new HandlerThread(TAG);
            thread.start();
            sHandler = new Handler(thread.getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == MSG_DOWNLOAD) {
                        download();
                    } else if (msg.what == MSG_INSTALL) {
                        install();
                    }
                }
            };
        }
        sHandler.sendEmptyMessage(what);
    }

    private static void download() {
        Global.setUpgradeStage(Global.STAGE_DOWNLOADING);
        ui(new Runnable() {
            @Override
            public void run() {
                SelfUpgradeActivity.showDownloadBegin("download");
            }
        });
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(Global.getApkUrl()).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            // Falls back to the offered apk size when the server sends no length; if both are
            // unknown, the progress stays at 0.
            long total = conn.getContentLength() > 0 ? conn.getContentLength() : Global.getApkSize();
            try (InputStream in = conn.getInputStream();
                 FileOutputStream out = new FileOutputStream(Global.getApkStoragePath())) {
                byte[] buf = new byte[8192];
                long done = 0;
                int last = -1;
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                    done += n;
                    // Percent of the total, e.g. 1,000,000 of 4,000,000 bytes gives 25. Only a
                    // changed value is posted, so the main thread gets about a hundred updates
                    // rather than one per 8 KB read.
                    final int progress = total > 0 ? (int) (done * 100 / total) : 0;
                    if (progress != last) {
                        last = progress;
                        ui(new Runnable() {
                            @Override
                            public void run() {
                                SelfUpgradeActivity.updateDownloadProgress(progress);
                            }
                        });
                    }
                }
            }
            // Set only after the stream has been fully written and closed by the
            // try-with-resources.
            Global.setUpgradeStage(Global.STAGE_DOWNLOADED);
            ui(new Runnable() {
                @Override
                public void run() {
                    SelfUpgradeActivity.showDownloadSuccess();
                    SelfUpgradeActivity.initInstallReminder();
                    if (Global.getUpdateFlag() == 1) {
                        // an optional upgrade's dialog closed on confirm: open it again to install (stage 11)
                        SelfUpgradeActivity.launch(Global.getContext());
                    }
                }
            });
        } catch (Exception e) {
            SUSLog.d(TAG, "download failed " + e);
            // Returns to the offered stage so that the download can be started again.
            Global.setUpgradeStage(Global.STAGE_OFFERED);
            ui(new Runnable() {
                @Override
                public void run() {
                    SelfUpgradeActivity.showDownloadApkFail();
                }
            });
        } finally {
            // Runs on success and failure alike.
            if (conn != null) conn.disconnect();
        }
    }

    private static void install() {
        File apk = new File(Global.getApkStoragePath());
        Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? FileProvider.getUriForFile(Global.getContext(), Global.getContext().getPackageName() + ".fileprovider", apk)
                : Uri.fromFile(apk);
        Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "application/vnd.android.package-archive")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Global.getContext().startActivity(intent);
    }

    /**
     * Calls into SelfUpgradeActivity go through here so that they run on the main thread, not on
     * the worker.
     */
    private static void ui(Runnable r) {
        sUi.post(r);
    }
}
