/*
 * A test screen that runs one fixed sample video through the download module. onCreate builds a
 * Videos bean and turns it into a DownloadTask with DownloadVideoUtil. It attaches a listener
 * whose progress callback posts progress and speed to two TextViews through a main-looper Handler,
 * and binds each of four buttons to one call on that same task. The flag field is the only state
 * that changes after setup; it makes one button alternate between two FileCipherUtil calls. The
 * other lifecycle overrides only call the superclass.
 */
package com.zalmevik.hiphone.webappbase.activity;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zalmevik.hiphone.webappbase.R;
import com.zalmevik.hiphone.webappbase.bean.Videos;
import com.zalmevik.hiphone.webappbase.download.DownloadVideoUtil;
import com.zalmevik.hiphone.webappbase.download.FileCipherUtil;
import com.zalmevik.hiphone.webappbase.util.UtilTools;
import com.zalmevik.hitv.download.bean.DownloadListener;
import com.zalmevik.hitv.download.bean.DownloadTask;
import com.zalmevik.hitv.environment.EnvironmentService;
import com.zalmevik.hitv.logging.HiLog;

public class DownloadTestActivity extends Activity {

    private static final String TAG = "DownloadTestActivity";
    private TextView progress;
    private TextView speed;
    private Button beginDownload;
    private Button pauseDownload;
    private Button deleteDownload;
    private Button goDownload;
    /**
     * Bound to the main looper, so posted Runnables update views on the UI thread whichever thread
     * delivers the download callbacks.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * True means the next tap on the deleteDownload button calls decryptAndPlayVideo, false means
     * encryptAndPauseVideo; it starts true and flips after every tap.
     */
    boolean flag = true;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_downloadtest);
        progress = findViewById(R.id.progress);
        speed = findViewById(R.id.speed);
        beginDownload = findViewById(R.id.beginDownload);
        pauseDownload = findViewById(R.id.pauseDownload);
        deleteDownload = findViewById(R.id.deleteDownload);
        goDownload = findViewById(R.id.goDownload);
        // The free size is only logged. A result of zero or less falls back to the free size
        // reported for the Android data area.
        long avialableSize = EnvironmentService.getAvailableExternalMemorySize();
        HiLog.d(TAG, "JavascriptInterface getAvailableDownloadSize1:" + avialableSize);
        if (avialableSize <= 0) {
            avialableSize = EnvironmentService.getAndroidDataAvailableMemorySize();
        }
        HiLog.d(TAG, "JavascriptInterface getAvailableDownloadSize:" + avialableSize);
        // getDownloadTaskFromVideo builds the task from this bean, so these sample values (URL,
        // size, ids) decide what the buttons download.
        Videos tempVideo = new Videos();
        tempVideo.setDb_id(1003);
        tempVideo.setVideo_id("1001");
        tempVideo.setMedia_id("1002");
        tempVideo.setRealPlayUrl("http://playertest.longtailvideo.com/adaptive/bipbop/gear4/prog_index.m3u8");
        tempVideo.setVideoSize(9498888L);
        tempVideo.setMedia_title("test");
        tempVideo.setTitle("test1");
        tempVideo.setMediaImg("img");
        // Final because the listener and every click handler below capture it, so begin, pause and
        // the cipher toggle all act on this one task object.
        final DownloadTask tempTask = DownloadVideoUtil.getDownloadTaskFromVideo(tempVideo);
        tempTask.addDownloadListener(new DownloadListener() {
            @Override
            public void reportDownloadStart(DownloadTask task) {
                Log.i(TAG, "reportDownloadStart " + task);
            }

            @Override
            public void reportDownloadResume(DownloadTask task) {
                Log.i(TAG, "reportDownloadResume " + task);
            }

            @Override
            public void reportDownloadPause(DownloadTask task) {
                Log.i(TAG, "reportDownloadPause " + task);
            }

            @Override
            public void reportDownloadCancel(DownloadTask task) {
                Log.i(TAG, "reportDownloadCancel " + task);
            }

            @Override
            public void reportDownloadFinish(DownloadTask task) {
                Log.i(TAG, "reportDownloadFinish " + task);
            }

            @Override
            public void reportDownloadFailed(DownloadTask task) {
                Log.i(TAG, "reportDownloadFailed " + task);
            }

            @Override
            public void reportDownloadProgress(final DownloadTask downloadTask) {
                Log.i(TAG, "reportDownloadProgress " + downloadTask.getProgress());
                // The TextViews are not set directly, since they must be changed on the main
                // thread; the Runnable reads progress and speed from the task again when it runs,
                // not at callback time.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        progress.setText(String.valueOf(downloadTask.getProgress()));
                        speed.setText(String.valueOf(downloadTask.getSpeed()));
                    }
                });

            }

            @Override
            public void reportDownloadInstallFinish(DownloadTask task) {
                Log.i(TAG, "reportDownloadInstallFinish ");
            }

            @Override
            public void reportDownloadPatching(DownloadTask task) {
                Log.i(TAG, "reportDownloadPatching ");
            }

            @Override
            public void reportDownloadWaiting(DownloadTask task) {
                Log.i(TAG, "reportDownloadWaiting ");
            }
        });
        beginDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DownloadVideoUtil.doDownloadTask(tempTask);
            }
        });
        pauseDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DownloadVideoUtil.pauseDownloadTask(tempTask);
            }
        });
        deleteDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This button does not delete: it alternates on the task, so the first tap
                // decrypts, the second encrypts, the third decrypts again.
                if (flag) {
                    FileCipherUtil.decryptAndPlayVideo(tempTask);
                } else {
                    FileCipherUtil.encryptAndPauseVideo(tempTask);
                }
                flag = !flag;
            }
        });
        goDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UtilTools.goToMyDownload(DownloadTestActivity.this);
            }
        });
    }

    /**
     * From here to the end each override only calls the Activity implementation.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return super.dispatchKeyEvent(event);
    }
}
