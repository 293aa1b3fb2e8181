/*
 * Wraps the legacy android.hardware.Camera for scanning. Callers open it on a surface, start the
 * preview, then ask for one frame at a time. Each frame goes to a Handler as a message carrying
 * the preview width and height, which DecodeHandler reads. A flag keeps start and stop from
 * repeating, and closing stops the preview before releasing the camera.
 */
package com.zalmevik.hiphone.webappbase.camera;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;

import java.io.IOException;

/** The back camera for QR scanning: preview in portrait and single preview frames on request. */
public class CameraManager {
    private final Context mContext;
    private Camera mCamera;
    private Point mCameraResolution;
    private boolean mPreviewing;

    public CameraManager(Context context) {
        mContext = context;
    }

    public synchronized void openDriver(SurfaceHolder holder) throws IOException {
        Camera camera = mCamera;
        if (camera == null) {
            // Camera.open() opens the first back-facing camera and returns null when there is
            // none, which becomes an IOException here. A second openDriver reuses the open camera
            // and only resets its display and orientation.
            camera = Camera.open();
            if (camera == null) {
                throw new IOException("no camera");
            }
            mCamera = camera;
        }
        camera.setPreviewDisplay(holder);
        // Turns only the on-screen preview to portrait. Frames still arrive in the sensor's
        // landscape layout, which is why DecodeHandler rotates them.
        camera.setDisplayOrientation(90);
        Camera.Parameters parameters = camera.getParameters();
        Camera.Size size = parameters.getPreviewSize();
        // This is the sensor-oriented preview size, falling back to 640x480 when the parameters
        // report none.
        mCameraResolution = size == null ? new Point(640, 480) : new Point(size.width, size.height);
    }

    public synchronized boolean isOpen() {
        return mCamera != null;
    }

    public synchronized void closeDriver() {
        if (mCamera != null) {
            stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    public Camera getCamera() {
        return mCamera;
    }

    public Point getCameraResolution() {
        return mCameraResolution;
    }

    public synchronized void startPreview() {
        if (mCamera != null && !mPreviewing) {
            mCamera.startPreview();
            mPreviewing = true;
        }
    }

    public synchronized void stopPreview() {
        if (mCamera != null && mPreviewing) {
            mCamera.stopPreview();
            mPreviewing = false;
        }
    }

    /** The next preview frame goes to handler as message what (obj = bytes, arg1/arg2 = size). */
    public synchronized void requestPreviewFrame(final Handler handler, final int what) {
        // Does nothing unless the preview is running. The callback is one-shot, so each call
        // yields at most one frame and the caller must ask again for the next.
        if (mCamera != null && mPreviewing) {
            mCamera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
                @Override
                public void onPreviewFrame(byte[] data, Camera camera) {
                    handler.obtainMessage(what, mCameraResolution.x, mCameraResolution.y, data).sendToTarget();
                }
            });
        }
    }
}
