/*
 * Gson-mapped, serializable description of one playable item: title, provider, license, program
 * id, detail and poster URLs, content type, category and product code, plus a passback list of JHK
 * values kept alongside it.
 */
package com.ms.smartsoundbox.play.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class JhkRecord implements Serializable {

    @SerializedName("title")
    public String title;

    @SerializedName("provider")
    public String provider;

    @SerializedName("license")
    public String license;

    /**
     * 节目id
     */
    @SerializedName("program_id")
    public String program_id;

    @SerializedName("detail_url")
    public String detail_url;

    @SerializedName("show_detail")
    public String show_detail;

    /**
     * A primitive int, so when the key is missing from the JSON the field stays 0 instead of null.
     */
    @SerializedName("wxpushsrc")
    public int wxpushsrc;

    @SerializedName("poster_url")
    public String poster_url;

    @SerializedName("contentType")
    public String contentType;

    @SerializedName("category_id")
    public String category_id;

    /**
     * Null when the JSON has no passback key; otherwise it holds one JHK per array element, in
     * array order.
     */
    @SerializedName("passback")
    public List<JHK> passback;

    @SerializedName("productCode")
    public String productCode;

}
