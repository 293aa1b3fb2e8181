/*
 * Song-info payload with response_text and data; toString prints only data and throws
 * NullPointerException when data is null.
 */
package com.ms.smartsoundbox.music.qq.response.qqserver.musicinfo;

import com.google.gson.annotations.SerializedName;

public class payload {
    @SerializedName("response_text")
    public String response_text;
    @SerializedName("data")
    public data data;
    @Override
    public String toString() {
        return data.toString();
    }
}
