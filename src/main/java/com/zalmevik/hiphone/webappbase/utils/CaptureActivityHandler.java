/*
 * Drives a scan loop on the main thread. Construction starts the decode thread and the camera
 * preview, then asks the camera for one preview frame addressed to the decode thread's handler.
 * The decode thread answers with decode_failed or decode_succeeded. A failure or restart_preview
 * asks for the next frame, and a success stops the loop and passes the result to the activity.
 * mRunning is the stop flag checked before every frame request, and quitSynchronously stops the
 * preview and the thread when scanning ends.
 */
package com.zalmevik.hiphone.webappbase.utils;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.Result;
import com.zalmevik.hiphone.webappbase.R;
import com.zalmevik.hiphone.webappbase.activity.CaptureActivity;
import com.zalmevik.hiphone.webappbase.camera.CameraManager;
import com.zalmevik.hiphone.webappbase.decode.DecodeThread;

/** Runs the scan loop of CaptureActivity: preview frames go to the decode thread until one decodes. */
public class CaptureActivityHandler extends Handler {
    private final CaptureActivity mActivity;
    private final CameraManager mCameraManager;
    private final DecodeThread mDecodeThread;
    private boolean mRunning = true;

    public CaptureActivityHandler(CaptureActivity activity, CameraManager cameraManager, int decodeMode) {
        // Bound to the main looper, so decode results and handleDecode run on the UI thread.
        super(Looper.getMainLooper());
        mActivity = activity;
        mCameraManager = cameraManager;
        mDecodeThread = new DecodeThread(activity, decodeMode);
        mDecodeThread.start();
        cameraManager.startPreview();
        restartPreviewAndDecode();
    }

    @Override
    public void handleMessage(Message message) {
        if (message.what == R.id.restart_preview || message.what == R.id.decode_failed) {
            restartPreviewAndDecode();
        } else if (message.what == R.id.decode_succeeded) {
            // Cleared before the hand-over so a later restart message requests no more frames.
            mRunning = false;
            mActivity.handleDecode((Result) message.obj, message.getData() == null ? new Bundle() : message.getData());
        }
    }

    private void restartPreviewAndDecode() {
        if (mRunning) {
            mCameraManager.requestPreviewFrame(mDecodeThread.getHandler(), R.id.decode);
        }
    }

    public void quitSynchronously() {
        mRunning = false;
        mCameraManager.stopPreview();
        Message.obtain(mDecodeThread.getHandler(), R.id.quit).sendToTarget();
        try {
            // Waits at most 500 ms for the decode thread to end after its quit message, then goes
            // on regardless.
            mDecodeThread.join(500L);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        // Drops results the decode thread posted before it quit, so none reach the activity after
        // shutdown.
        removeMessages(R.id.decode_succeeded);
        removeMessages(R.id.decode_failed);
    }
}
