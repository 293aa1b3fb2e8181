/*
 * Gson-mapped display text and picture for a tile: title, front picture, description, subtitle,
 * voice title and a show mark.
 */
package com.ms.smartsoundbox.entity;

import com.google.gson.annotations.SerializedName;

/**
 * Description 展示信息
 */
public class ShowInfo extends BaseBean {


    @SerializedName("title")
    public String title;

    @SerializedName("frontPic")
    public String frontPic;

    @SerializedName("desc")
    public String desc;

    @SerializedName("subTitle")
    public String subTitle;

    @SerializedName("voiceTitle")
    public String voiceTitle;

    /**
     * The JSON key is showMark, but code must read it through the field name shoeMarl.
     */
    @SerializedName("showMark")
    public int shoeMarl;
}
