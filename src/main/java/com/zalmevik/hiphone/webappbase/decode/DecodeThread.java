/*
 * Builds the decode hints from the mode bits, then runs a looper holding a DecodeHandler. A latch
 * makes getHandler wait until run() has built that handler, so callers on other threads wait
 * instead of getting null.
 */
package com.zalmevik.hiphone.webappbase.decode;

import android.os.Handler;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.zalmevik.hiphone.webappbase.activity.CaptureActivity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/** The thread decoding preview frames; decodeMode is BARCODE_MODE and/or QRCODE_MODE bits. */
public class DecodeThread extends Thread {
    public static final int BARCODE_MODE = 0x100;
    public static final int QRCODE_MODE = 0x200;
    /**
     * Both bits together: 0x100 | 0x200.
     */
    public static final int ALL_MODE = 0x300;

    private final CaptureActivity mActivity;
    private final Map<DecodeHintType, Object> mHints = new EnumMap<>(DecodeHintType.class);
    private final CountDownLatch mHandlerInitLatch = new CountDownLatch(1);
    private Handler mHandler;

    public DecodeThread(CaptureActivity activity, int decodeMode) {
        mActivity = activity;
        Collection<BarcodeFormat> formats = new ArrayList<>();
        // For example, QRCODE_MODE 0x200 & 0x100 is 0, so only the QR format goes in; a mode with
        // neither bit leaves the format list empty.
        if ((decodeMode & BARCODE_MODE) != 0) {
            formats.addAll(DecodeFormatManager.getBarCodeFormats());
        }
        if ((decodeMode & QRCODE_MODE) != 0) {
            formats.addAll(DecodeFormatManager.getQrCodeFormats());
        }
        mHints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
    }

    public Handler getHandler() {
        try {
            mHandlerInitLatch.await();
        } catch (InterruptedException e) {
            // Restores the interrupt flag; the handler returned may then still be null.
            Thread.currentThread().interrupt();
        }
        return mHandler;
    }

    @Override
    public void run() {
        Looper.prepare();
        mHandler = new DecodeHandler(mActivity, mHints);
        mHandlerInitLatch.countDown();
        Looper.loop();
    }
}
