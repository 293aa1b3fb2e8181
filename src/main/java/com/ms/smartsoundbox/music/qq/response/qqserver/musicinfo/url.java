/*
 * One image source, where the JSON key url is read into imgurl and toString prints it.
 */
package com.ms.smartsoundbox.music.qq.response.qqserver.musicinfo;

import com.google.gson.annotations.SerializedName;

public class url {
    @SerializedName("url")
    public String imgurl;

    @Override
    public String toString() {
        return "url: " + imgurl;
    }
}
