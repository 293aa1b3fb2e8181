/*
 * Gson response for a record list query: the records, result and error codes with an error
 * description, and paging and version values read as strings.
 */
package com.ms.smartsoundbox.entity.collect;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CollectResult {
    @SerializedName("records")
    public List<RecordResult> records;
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
