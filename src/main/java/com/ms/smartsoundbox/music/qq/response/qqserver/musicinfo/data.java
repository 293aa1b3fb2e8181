/*
 * Song-info reply level between payload and jsonContent; toString delegates to json and throws
 * NullPointerException when json is null.
 */
package com.ms.smartsoundbox.music.qq.response.qqserver.musicinfo;

import com.google.gson.annotations.SerializedName;

public class data {
    @SerializedName("json")
   public jsonContent json;

    @Override
    public String toString() {
        return json.toString();
    }
}
