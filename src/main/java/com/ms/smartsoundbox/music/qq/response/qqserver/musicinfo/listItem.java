/*
 * One song entry pairing selfData, read into songItem, with its cover image.
 */
package com.ms.smartsoundbox.music.qq.response.qqserver.musicinfo;

import com.google.gson.annotations.SerializedName;

public class listItem {
    @SerializedName("selfData")
    public songItem songItem;

    @SerializedName("image")
    public image image;

    @Override
    public String toString() {
        // Throws NullPointerException if selfData or image was missing from the JSON.
        return songItem.toString() + " image: " +image.toString();
    }
}
