/*
 * register stores the callback and registers one receiver for screen-on, screen-off and
 * user-present broadcasts on the given context, and onReceive forwards each action to the matching
 * callback. unRegister acts only while a listener is set, so it never unregisters a receiver that
 * register did not register.
 */
package com.zalmevik.hiphone.webappbase.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/** Reports screen on, off and unlock. */
public class ScreenListener {
    private final Context mContext;
    private ScreenStateListener mListener;
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The listener is read when a broadcast arrives, so it must stay set while the
            // receiver is registered; register and unRegister keep the two together.
            if (Intent.ACTION_SCREEN_ON.equals(action)) {
                mListener.onScreenOn();
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                mListener.onScreenOff();
            } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
                mListener.onUserPresent();
            }
        }
    };

    public ScreenListener(Context context) {
        mContext = context;
    }

    public void register(ScreenStateListener listener) {
        mListener = listener;
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        mContext.registerReceiver(mReceiver, filter);
    }

    public void unRegister() {
        if (mListener != null) {
            mContext.unregisterReceiver(mReceiver);
            mListener = null;
        }
    }

    public interface ScreenStateListener {
        void onScreenOn();

        void onScreenOff();

        void onUserPresent();
    }
}
