/*
 * Wraps a Gson-parsed response: error and result codes with a description, paging values kept as
 * strings, and a list of NightModeResult records whose passback holds night settings.
 */
package com.ms.smartsoundbox.setting.night.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class VipNightModeResult {
    @SerializedName("errorCode")
    public int errorCode;
    @SerializedName("errorDesc")
    public String errorDesc;
    @SerializedName("records")
    public List<NightModeResult> records;
    @SerializedName("startRow")
    public String startRow;
    @SerializedName("totalCount")
    public String totalCount;
    @SerializedName("resultCode")
    public int resultCode;
    @SerializedName("recordVersion")
    public String recordVersion;
}
