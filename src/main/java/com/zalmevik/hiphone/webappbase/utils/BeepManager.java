package com.zalmevik.hiphone.webappbase.utils;

import android.app.Activity;
import android.media.AudioManager;

/** While scanning, the volume keys control the media stream; close gives them back. */
public class BeepManager {
    private final Activity mActivity;

    public BeepManager(Activity activity) {
        mActivity = activity;
        activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    public void close() {
        mActivity.setVolumeControlStream(AudioManager.USE_DEFAULT_STREAM_TYPE);
    }
}
