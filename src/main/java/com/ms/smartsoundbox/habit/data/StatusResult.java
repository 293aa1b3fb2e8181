/*
 * Gson model with the same fields as CourseResult, except that passback parses as a Status instead
 * of a Course.
 */
package com.ms.smartsoundbox.habit.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class StatusResult implements Serializable {


    @SerializedName("contentType")
    public String contentType;

    @SerializedName("productCode")
    public String productCode;

    @SerializedName("show_detail")
    public String show_detail;  // bool: 是否显示详情按钮 true-是 false-否

    @SerializedName("title")
    public String title;  // 收藏的内容名称

    @SerializedName("category_id")
    public String category_id;  // 收藏的内容分类ID

    @SerializedName("poster_url")
    public String poster_url;  // 收藏的内容图片

    @SerializedName("license")
    public String license;    // 收藏的版权信息License

    /**
     * Unlike in CourseResult, provider, program_id and detail_url have no defaults, so they stay
     * null when the JSON omits them.
     */
    @SerializedName("provider")
    public String provider;  // 收藏的内容Provider

    @SerializedName("program_id")
    public String program_id;  // 收藏的内容ProgramID

    @SerializedName("detail_url")
    public String detail_url;  // 收藏的内容URL

    @SerializedName("wxpushsrc")
    public int wxpushsrc = 0;  // 微信pushsrc

    /**
     * Only the enable value is read from this passback.
     */
    @SerializedName("passback")
    public Status passback;

}
