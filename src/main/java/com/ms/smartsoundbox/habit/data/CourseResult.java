/*
 * Gson model of one habit record from the VIP favorites service, with the schedule details in
 * passback. It is Serializable so it can be passed in a Bundle under course_record.
 */
package com.ms.smartsoundbox.habit.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CourseResult implements Serializable {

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
     * These three keep "0" when the JSON omits them, and the delete request sends them back to
     * identify the record.
     */
    @SerializedName("provider")
    public String provider = "0";  // 收藏的内容Provider

    @SerializedName("program_id")
    public String program_id = "0";  // 收藏的内容ProgramID

    @SerializedName("detail_url")
    public String detail_url = "0";  // 收藏的内容URL

    @SerializedName("wxpushsrc")
    public int wxpushsrc = 0;  // 微信pushsrc

    @SerializedName("passback")
    public Course passback;

}
