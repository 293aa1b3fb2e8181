/*
 * Gson model of a platform-detail reply: one DataPlatformDetail plus a numeric result code.
 */
package com.ms.smartsoundbox.smarthome.aiot.data;

import com.google.gson.annotations.SerializedName;

public class PlatformDetailResp {
    @SerializedName("platformDetail")
    public DataPlatformDetail  platformDetail;
    @SerializedName("resultCode")
    public int resultCode;
}
