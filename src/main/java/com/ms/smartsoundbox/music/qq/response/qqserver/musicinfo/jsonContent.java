/*
 * Holds the listItems of the song-info reply; List.toString calls each listItem's toString to
 * format its entry.
 */
package com.ms.smartsoundbox.music.qq.response.qqserver.musicinfo;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class jsonContent {
    @SerializedName("listItems")
    public List<listItem> listItems;

    @Override
    public String toString() {
        return "song list: " + listItems;
    }
}
