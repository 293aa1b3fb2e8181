/*
 * Gson model of one page of habit records from the VIP favorites service; the fragment treats
 * resultCode 0 as success and then reads records.
 */
package com.ms.smartsoundbox.habit.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class VipCourseResult {

    @SerializedName("resultCode")
    public int resultCode;

    @SerializedName("totalCount")
    public String totalCount;  // 总条数

    @SerializedName("startRow")
    public String startRow;  // 起始行

    @SerializedName("recordVersion")
    public String recordVersion;  // 记录版本号

    @SerializedName("records")
    public List<CourseResult> records;

    /**
     * Held as a String here, while VipStatusResult holds it as an int.
     */
    @SerializedName("errorCode")
    public String errorCode;   // 错误码

    @SerializedName("errorDesc")
    public String errorDesc;   // 错误描述
}
