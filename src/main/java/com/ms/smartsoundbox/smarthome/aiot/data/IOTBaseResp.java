/*
 * Gson model of a generic IoT reply: a result code and its description text.
 */
package com.ms.smartsoundbox.smarthome.aiot.data;

import com.google.gson.annotations.SerializedName;

public class IOTBaseResp {
    @SerializedName("desc")
    public String desc;
    @SerializedName("resultCode")
    public int resultCode;
}
