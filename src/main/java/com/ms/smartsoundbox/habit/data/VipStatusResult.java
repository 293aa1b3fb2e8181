/*
 * Same page shape as VipCourseResult, but each record is a StatusResult and errorCode is parsed as
 * an int, so a non-numeric value there fails parsing.
 */
package com.ms.smartsoundbox.habit.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class VipStatusResult {

    @SerializedName("resultCode")
    public int resultCode;

    @SerializedName("totalCount")
    public String totalCount;  // 总条数

    @SerializedName("startRow")
    public String startRow;  // 起始行

    @SerializedName("recordVersion")
    public String recordVersion;  // 记录版本号

    @SerializedName("records")
    public List<StatusResult> records;

    @SerializedName("errorCode")
    public int errorCode;   // 错误码

    @SerializedName("errorDesc")
    public String errorDesc;   // 错误描述
}
