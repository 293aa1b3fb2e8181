/*
 * Gson model for a track's title and cover URL, found under extendedInfo in jhk server play-URL
 * replies.
 */
package com.ms.smartsoundbox.music.qq.response.jhkserver;

import com.google.gson.annotations.SerializedName;

public class QQMusicExtendedInfo {
    @SerializedName("title")
    public String title;
    @SerializedName("coverUrl")
    public String coverUrl;

    @Override
    public String toString() {
        return "title: " + title + " coverUrl: " + coverUrl;
    }
}
