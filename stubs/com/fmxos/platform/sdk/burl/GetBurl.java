// Stand-in for com.fmxos.platform.sdk.burl.GetBurl (Ximalaya fmxos SDK play-URL request types).
package com.fmxos.platform.sdk.burl;

import com.fmxos.platform.sdk.XmlyAudioUrl;

import java.util.List;

public class GetBurl {
    public enum PlayDeviceType { Phone, Speaker }

    public interface BatchAudioUrlCallback {
        void onBatchAudioUrlSuccess(List<XmlyAudioUrl> list);

        void onBatchAudioUrlFailure(Exception e);
    }
}
