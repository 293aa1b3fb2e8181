/*
 * Response envelope of a cloud upload; the adapter treats errorCode 0 with a non-empty records
 * list as success and reads program_id from the first record.
 */
package com.ms.smartsoundbox.clock.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class VipClockResult {
    @SerializedName("resultCode")
    public int resultCode;
    @SerializedName("startRow")
    public String startRow;
    @SerializedName("recordVersion")
    public String recordVersion;
    @SerializedName("totalCount")
    public String totalCount;
    @SerializedName("errorCode")
    public int errorCode;
    @SerializedName("errorDesc")
    public String errorDesc;
    @SerializedName("records")
    public List<ClockResult> records;
}
