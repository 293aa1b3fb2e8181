/*
 * Runs on the decode thread's looper. A decode message carries a landscape frame with its width
 * and height. The frame is rotated to portrait, cut to the activity's crop rect and read by zxing.
 * The outcome goes to the activity's handler as decode_succeeded with the Result, or decode_failed
 * with null. A quit message stops the looper, and later messages are ignored.
 */
package com.zalmevik.hiphone.webappbase.decode;

import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.zalmevik.hiphone.webappbase.R;
import com.zalmevik.hiphone.webappbase.activity.CaptureActivity;

import java.util.Map;

/** Decodes one preview frame (turned to portrait, cut to the scan frame) and reports the result. */
public class DecodeHandler extends Handler {
    private final CaptureActivity mActivity;
    private final MultiFormatReader mReader = new MultiFormatReader();
    private boolean mRunning = true;

    public DecodeHandler(CaptureActivity activity, Map<DecodeHintType, Object> hints) {
        mActivity = activity;
        mReader.setHints(hints);
    }

    @Override
    public void handleMessage(Message message) {
        if (!mRunning) {
            return;
        }
        if (message.what == R.id.decode) {
            decode((byte[]) message.obj, message.arg1, message.arg2);
        } else if (message.what == R.id.quit) {
            mRunning = false;
            Looper.myLooper().quit();
        }
    }

    private void decode(byte[] data, int width, int height) {
        // Only the first width*height bytes, the luminance plane, are rotated; the rest of the
        // copy stays zero.
        byte[] rotated = new byte[data.length];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Performs a clockwise quarter turn: source pixel (x, y) lands in row x, column
                // height-1-y of an image that is height wide. For example, with width 4 and height
                // 3, pixel (0,0) goes to index 2.
                rotated[x * height + height - y - 1] = data[x + y * width];
            }
        }
        Result result = null;
        // Width and height are swapped because the rotated image is height wide and width tall.
        PlanarYUVLuminanceSource source = buildLuminanceSource(rotated, height, width);
        if (source != null) {
            try {
                result = mReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            } catch (ReaderException e) {
                // no code in this frame
            } finally {
                // Clears the reader's state after every attempt, whether a code was found or not,
                // so the next frame starts fresh.
                mReader.reset();
            }
        }
        Handler handler = mActivity.getHandler();
        if (handler != null) {
            Message.obtain(handler, result != null ? R.id.decode_succeeded : R.id.decode_failed, result).sendToTarget();
        }
    }

    /** The frame cut to the activity's scan frame, or the whole frame before it is known. */
    public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
        Rect rect = mActivity.getCropRect();
        if (rect == null) {
            return new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
        }
        return new PlanarYUVLuminanceSource(data, width, height, rect.left, rect.top, rect.width(), rect.height(), false);
    }
}
