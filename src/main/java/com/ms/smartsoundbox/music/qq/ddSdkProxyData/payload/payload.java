/*
 * Gson model pairing the current song with the full song list, both made of h5SongItem. Either
 * field is null when its key is absent.
 */
package com.ms.smartsoundbox.music.qq.ddSdkProxyData.payload;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 当前歌曲 current 和播放列表 songList
 */

public class payload {
    @SerializedName("current")
    public h5SongItem current;

    @SerializedName("songList")
    public List<h5SongItem> songList;

    @Override
    public String toString() {
        return " current: "+current+" full list: "+songList;
    }
}
