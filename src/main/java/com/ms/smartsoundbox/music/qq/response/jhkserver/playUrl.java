/*
 * Gson wrapper whose only field is the extendedInfo object carrying a track's title and cover URL.
 */
package com.ms.smartsoundbox.music.qq.response.jhkserver;

import com.google.gson.annotations.SerializedName;

public class playUrl {
    @SerializedName("extendedInfo")
   public QQMusicExtendedInfo extendedInfo;
}
