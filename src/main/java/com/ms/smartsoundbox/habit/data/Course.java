/*
 * Gson model of one habit course: what it plays and the week days and clock time it runs at. It is
 * Serializable because it travels inside CourseResult, which the fragment puts into a Bundle.
 */
package com.ms.smartsoundbox.habit.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Course implements Serializable {

    @SerializedName("venderID")
    public String venderID = "50002";

    @SerializedName("id")
    public String id;

    @SerializedName("mediaType")
    public String mediaType;

    @SerializedName("beginWords")
    public String beginWords;

    @SerializedName("endWords")
    public String endWords;

    @SerializedName("frontPic")
    public String frontPic;// 图片

    @SerializedName("title")
    public String title;

    @SerializedName("playNum")
    public int playNum;

    @SerializedName("playCycle")
    public int playCycle;// 1000000: 最高位为1表示周日执行

    /**
     * Stays -1 when the JSON has no hour, and for a Course built in code.
     */
    @SerializedName("hour")
    public int hour = -1;

    @SerializedName("minute")
    public int minute = -1;
}
