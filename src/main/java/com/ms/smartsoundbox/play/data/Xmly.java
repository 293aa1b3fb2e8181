package com.ms.smartsoundbox.play.data;

import com.fmxos.platform.sdk.XmlyAudioUrl;
import com.google.gson.annotations.SerializedName;

/**
 * One Ximalaya track of a pushed play list (passback item): the track id the speaker reports back,
 * its title and its play URL.
 */
public class Xmly {

    @SerializedName("id")
    public String id;

    @SerializedName("title")
    public String title;

    @SerializedName("url")
    public String url;

    public Xmly(XmlyAudioUrl audioUrl, String title) {
        this.id = audioUrl.getId();
        this.url = audioUrl.getUrl();
        this.title = title;
    }
}
