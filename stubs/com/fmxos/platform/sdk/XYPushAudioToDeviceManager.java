// Stand-in for com.fmxos.platform.sdk.XYPushAudioToDeviceManager (Ximalaya fmxos SDK): hands the browser's
// "push to device" taps to the app's listeners.
package com.fmxos.platform.sdk;

import com.fmxos.platform.sdk.entity.XYAlbums;
import com.fmxos.platform.sdk.entity.XYAudioEntity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class XYPushAudioToDeviceManager {
    private static final XYPushAudioToDeviceManager INSTANCE = new XYPushAudioToDeviceManager();
    private final List<XYPushAudioToDeviceListener> listeners = new CopyOnWriteArrayList<>();

    public static XYPushAudioToDeviceManager getInstance() {
        return INSTANCE;
    }

    public void addListener(XYPushAudioToDeviceListener listener) {
        listeners.add(listener);
    }

    public void removeListener(XYPushAudioToDeviceListener listener) {
        listeners.remove(listener);
    }

    public void push(XYAlbums albums, List<XYAudioEntity> audioList, int position) {
        for (XYPushAudioToDeviceListener l : listeners) {
            l.pushAudioCommonToDevice(albums, audioList, position);
        }
    }
}
