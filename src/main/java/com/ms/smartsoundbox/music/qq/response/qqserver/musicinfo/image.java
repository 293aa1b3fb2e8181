/*
 * Cover image of a list item as a list of url sources; an absent sources key prints as "sources:
 * null".
 */
package com.ms.smartsoundbox.music.qq.response.qqserver.musicinfo;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class image {
    @SerializedName("sources")
    public List<url> sources;

    @Override
    public String toString() {
        return "sources: " + sources ;
    }
}
