/*
 * Describes one Gson-parsed record of a content-style result whose passback field carries the
 * NightMode settings next to the listing strings.
 */
package com.ms.smartsoundbox.setting.night.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class NightModeResult implements Serializable{
    @SerializedName("license")
    public String license;
    @SerializedName("passback")
    public NightMode passback;
    @SerializedName("poster_url")
    public String poster_url;
    @SerializedName("contentType")
    public String contentType;
    @SerializedName("category_id")
    public String category_id;
    @SerializedName("program_id")
    public String program_id;
    @SerializedName("show_detail")
    public String show_detail;
    @SerializedName("provider")
    public String provider;
    @SerializedName("detail_url")
    public String detail_url;
    @SerializedName("wxpushsrc")
    public int wxpushsrc;
    @SerializedName("title")
    public String title;
    @SerializedName("productCode")
    public String productCode;

    /**
     * Java already starts an int field at 0; a record parsed without a wxpushsrc key keeps this 0,
     * while every absent string or passback stays null.
     */
    public NightModeResult(){
        wxpushsrc = 0;
    }

}
