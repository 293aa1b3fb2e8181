/*
 * Serializable Gson model of one stored record, with title, links, ids, license, product, provider
 * and content type as the service returns them.
 */
package com.ms.smartsoundbox.entity.collect;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RecordResult implements Serializable {
    @SerializedName("title")
    public String title;
    @SerializedName("detail_url")
    public String detail_url;
    @SerializedName("category_id")
    public String category_id;
    @SerializedName("show_detail")
    public String show_detail;
    @SerializedName("poster_url")
    public String poster_url;
    @SerializedName("program_id")
    public String program_id;
    @SerializedName("license")
    public String license;
    @SerializedName("productCode")
    public String productCode;
    /**
     * Read as a plain string here, whereas DeviceInfoResult maps the same key to a list of
     * DeviceInfo.
     */
    @SerializedName("passback")
    public String passback;
    /**
     * Read as an int here, while RecordBody holds this key as a String.
     */
    @SerializedName("wxpushsrc")
    public int wxpushsrc;
    @SerializedName("contentType")
    public String contentType;
    @SerializedName("provider")
    public String provider;

}
