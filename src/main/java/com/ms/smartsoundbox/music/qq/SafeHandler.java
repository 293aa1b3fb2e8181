package com.ms.smartsoundbox.music.qq;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ms.smartsoundbox.utils.Logger;

/**
 * Handler whose callbacks cannot crash the app: exceptions they throw are logged and dropped.
 */
public class SafeHandler extends Handler {

    public SafeHandler() {
        super(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
    }

    public SafeHandler(Looper looper) {
        super(looper);
    }

    @Override
    public void dispatchMessage(Message msg) {
        try {
            super.dispatchMessage(msg);
        } catch (Exception e) {
            Logger.e("SafeHandler", "callback failed: " + e);
        }
    }
}
