/*
 * One alarm record as returned by the cloud: server metadata strings plus the alarm itself in
 * passback. passback starts as an empty Clock, so it stays non-null when the JSON has no passback
 * key, and Serializable lets the whole record go into a Bundle.
 */
package com.ms.smartsoundbox.clock.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 返回结果
 */
public class ClockResult implements Serializable {

    @SerializedName("category_id")
    public String category_id;
    @SerializedName("contentType")
    public String contentType;
    @SerializedName("detail_url")
    public String detail_url;
    @SerializedName("license")
    public String license;
    @SerializedName("passback")
    public Clock passback = new Clock();
    @SerializedName("poster_url")
    public String poster_url;
    @SerializedName("productCode")
    public String productCode;
    @SerializedName("program_id")
    public String program_id;
    @SerializedName("provider")
    public String provider;
    @SerializedName("show_detail")
    public String show_detail;
    @SerializedName("title")
    public String title;
    @SerializedName("wxpushsrc")
    public int wxpushsrc;

}
