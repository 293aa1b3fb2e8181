/*
 * Gson mapping of a paged list of skill records. The paging counters are kept as strings, and
 * resultCode, errorCode and errorDesc report how the request went.
 */
package com.ms.smartsoundbox.skillcustom.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class VipSkillResult {

    @SerializedName("records")
    public List<SkillResult> records;
    @SerializedName("recordVersion")
    public String recordVersion;
    @SerializedName("startRow")
    public String startRow;
    @SerializedName("totalCount")
    public String totalCount;
    @SerializedName("resultCode")
    public int resultCode;
    @SerializedName("errorCode")
    public int errorCode;
    @SerializedName("errorDesc")
    public String errorDesc;


}
