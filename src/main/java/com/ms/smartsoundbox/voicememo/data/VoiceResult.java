/*
 * Gson model of one stored favorite entry. It is Serializable so it can travel in a Bundle under
 * "record" between the list, detail and edit screens.
 */
package com.ms.smartsoundbox.voicememo.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class VoiceResult implements Serializable {


    @SerializedName("title")
    public String title;

    @SerializedName("detail_url")
    public String detail_url;

    @SerializedName("show_detail")
    public String show_detail;

    @SerializedName("category_id")
    public String category_id;

    @SerializedName("license")
    public String license;

    @SerializedName("poster_url")
    public String poster_url;

    /**
     * Holds the memo text and its time in seconds; when null, the row is shown empty.
     */
    @SerializedName("passback")
    public Voice passback;

    @SerializedName("provider")
    public String provider;

    @SerializedName("program_id")
    public String program_id;

    @SerializedName("productCode")
    public String productCode;

    /**
     * Kept as an int here but sent back as a string when the record is uploaded.
     */
    @SerializedName("wxpushsrc")
    public int wxpushsrc;

    @SerializedName("contentType")
    public String contentType;

}
