/*
 * Gson-mapped reply envelope shaped like JhkResult, but its records deserialize into XmlyRecord
 * objects.
 */
package com.ms.smartsoundbox.play.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class XmlyResult {
    @SerializedName("resultCode")
    public int resultCode;

    @SerializedName("errorCode")
    public int errorCode;

    @SerializedName("errorDesc")
    public String errorDesc;

    /**
     * Paging values arrive as strings and must be parsed before they can be compared or added.
     */
    @SerializedName("startRow")
    public String startRow;

    @SerializedName("totalCount")
    public String totalCount;

    @SerializedName("recordVersion")
    public String recordVersion;

    @SerializedName("records")
    public List<XmlyRecord> records;
}
