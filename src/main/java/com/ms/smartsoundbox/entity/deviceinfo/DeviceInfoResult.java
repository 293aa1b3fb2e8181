/*
 * Serializable Gson model with the same JSON keys as RecordResult. The one difference is that
 * passback is read as a list of DeviceInfo rather than as a string.
 */
package com.ms.smartsoundbox.entity.deviceinfo;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class DeviceInfoResult implements Serializable {
    @SerializedName("poster_url")
    public String poster_url;
    @SerializedName("program_id")
    public String program_id;
    @SerializedName("show_detail")
    public String show_detail;
    @SerializedName("detail_url")
    public String detail_url;
    /**
     * Gson expects a JSON array under this key and maps each element to a DeviceInfo.
     */
    @SerializedName("passback")
    public List<DeviceInfo> passback;
    @SerializedName("category_id")
    public String category_id;
    @SerializedName("title")
    public String title;
    @SerializedName("contentType")
    public String contentType;
    @SerializedName("productCode")
    public String productCode;
    @SerializedName("provider")
    public String provider;
    @SerializedName("license")
    public String license;
    @SerializedName("wxpushsrc")
    public int wxpushsrc;
}
