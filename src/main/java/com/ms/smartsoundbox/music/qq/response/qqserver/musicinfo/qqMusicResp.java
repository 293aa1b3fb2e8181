/*
 * Root of the song-info reply, where toString walks payload, data, json and each listItem down to
 * the song fields.
 */
package com.ms.smartsoundbox.music.qq.response.qqserver.musicinfo;

import com.google.gson.annotations.SerializedName;

public class qqMusicResp {
    @SerializedName("payload")
    public payload payload;

    @Override
    public String toString() {
        return payload.toString();
    }
}
