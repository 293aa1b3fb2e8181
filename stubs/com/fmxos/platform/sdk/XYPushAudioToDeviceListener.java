// Stand-in for com.fmxos.platform.sdk.XYPushAudioToDeviceListener (Ximalaya fmxos SDK: "push to device" taps).
package com.fmxos.platform.sdk;

import com.fmxos.platform.sdk.entity.XYAlbums;
import com.fmxos.platform.sdk.entity.XYAudioEntity;

import java.util.List;

public interface XYPushAudioToDeviceListener {
    void pushAudioCommonToDevice(XYAlbums albums, List<XYAudioEntity> audioList, int position);
}
