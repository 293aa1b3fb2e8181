/*
 * Gson model holding two strings read from the JSON keys "event" and "action".
 */
package com.ms.smartsoundbox.music.qq.ddSdkProxyData;

import com.google.gson.annotations.SerializedName;

/**
 * 播放列表的动作
 */

public class action {
    @SerializedName("event")
    public String event ;
    @SerializedName("action")
    public String action ;
}
