// Stand-in for com.fmxos.platform.sdk.XmlyAudioUrl (Ximalaya fmxos SDK: a track's play URL).
package com.fmxos.platform.sdk;

public class XmlyAudioUrl {
    private final String id;
    private final String url;

    public XmlyAudioUrl(String id, String url) {
        this.id = id;
        this.url = url;
    }

    public String getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }
}
