/*
 * Builds the 101 wheel rows and shows them through the shared SelectPopup with the current volume
 * preselected. The row index equals the volume, so the selected position is passed to the Listener
 * unchanged.
 */
package com.ms.smartsoundbox.widget.selectPopup;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Alarm volume picker on the single wheel of SelectPopup: first row "系统音量" (volume 0),
 * then 1..100.
 */
public class VolumePopup {
    private static final int MAX_VOLUME = 100;
    private static VolumePopup mInstance;
    private int mVolume;
    private Listener listener;

    public interface Listener {
        void ensure(int volume);
    }

    public static VolumePopup getInstance() {
        if (mInstance == null) {
            mInstance = new VolumePopup();
        }
        return mInstance;
    }

    public VolumePopup setVolume(int volume) {
        // Out-of-range values fall back to 0, the "系统音量" row.
        mVolume = volume < 0 || volume > MAX_VOLUME ? 0 : volume;
        return this;
    }

    public VolumePopup setListener(Listener listener) {
        this.listener = listener;
        return this;
    }

    public void show(Activity activity) {
        List<String> list = new ArrayList<>();
        list.add("系统音量");
        for (int i = 1; i <= MAX_VOLUME; i++) {
            list.add(String.valueOf(i));
        }
        // The listener is copied to a local before the instance is dropped below, so the pending
        // choice still reaches it.
        final Listener l = listener;
        SelectPopup.getInstance().setCanCycle(false).setSelect(mVolume)
                .setListener(new SelectPopup.Listener() {
                    @Override
                    public void ensure(int position, String data) {
                        if (l != null) {
                            l.ensure(position);
                        }
                    }
                }).show(activity, list);
        // Clearing the singleton after each show means the next getInstance() starts with volume 0
        // and no listener.
        mInstance = null;
    }
}
