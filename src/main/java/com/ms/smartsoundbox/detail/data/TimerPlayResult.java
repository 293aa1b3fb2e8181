/*
 * Gson-mapped, serializable record for one entry of a records list. It holds string ids, URLs and
 * a title, plus a nested passback object that Gson fills as a TimerPlay.
 */
package com.ms.smartsoundbox.detail.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TimerPlayResult implements Serializable {
    @SerializedName("category_id")
    public  String  category_id ;
    @SerializedName("contentType")
    public String contentType ;
    @SerializedName("detail_url")
    public String detail_url ;
    @SerializedName("license")
    public String license ;
    /**
     * Gson builds a TimerPlay from this nested object, so its stopTime is read from
     * passback.stopTime in the JSON.
     */
    @SerializedName("passback")
    public TimerPlay passback ;
    @SerializedName("poster_url")
    public String poster_url ;
    @SerializedName("productCode")
    public String productCode ;
    @SerializedName("program_id")
    public String program_id ;
    @SerializedName("provider")
    public String provider ;
    @SerializedName("title")
    public String title ;
    @SerializedName("show_detail")
    public String show_detail ;
    /**
     * Stays 0 when the JSON has no wxpushsrc key.
     */
    @SerializedName("wxpushsrc")
    public int wxpushsrc = 0;

}
