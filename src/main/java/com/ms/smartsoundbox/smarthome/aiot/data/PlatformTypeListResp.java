/*
 * Gson model of a platform-list reply: the DataPlatformTypeItem entries plus a numeric result
 * code.
 */
package com.ms.smartsoundbox.smarthome.aiot.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PlatformTypeListResp {
    @SerializedName("platformList")
    public List<DataPlatformTypeItem> platformList;
    @SerializedName("resultCode")
    public int resultCode;
}
