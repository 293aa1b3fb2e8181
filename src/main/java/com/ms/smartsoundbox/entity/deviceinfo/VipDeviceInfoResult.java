/*
 * Gson response whose records carry DeviceInfo lists. Its other keys match CollectResult: result
 * and error codes, error text, and paging and version values read as strings.
 */
package com.ms.smartsoundbox.entity.deviceinfo;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class VipDeviceInfoResult {
    @SerializedName("records")
    public List<DeviceInfoResult> records;
    @SerializedName("resultCode")
    public int resultCode;
    @SerializedName("errorCode")
    public int errorCode;
    @SerializedName("errorDesc")
    public String errorDesc;
    @SerializedName("startRow")
    public String startRow;
    @SerializedName("totalCount")
    public String totalCount;
    @SerializedName("recordVersion")
    public String recordVersion;
}
