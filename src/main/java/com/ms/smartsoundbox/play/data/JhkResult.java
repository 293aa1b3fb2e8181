/*
 * Gson-mapped reply envelope holding integer result and error codes, an error text, paging values
 * and the list of JhkRecord items.
 */
package com.ms.smartsoundbox.play.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class JhkResult {
    @SerializedName("resultCode")
    public int resultCode;

    @SerializedName("errorCode")
    public int errorCode;

    @SerializedName("errorDesc")
    public String errorDesc;

    /**
     * startRow and totalCount are kept as strings, so any arithmetic on them needs parsing first.
     */
    @SerializedName("startRow")
    public String startRow;

    @SerializedName("totalCount")
    public String totalCount;

    @SerializedName("recordVersion")
    public String recordVersion;

    @SerializedName("records")
    public List<JhkRecord> records;
}
