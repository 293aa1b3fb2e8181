/*
 * Gson-mapped, serializable item with the same JSON keys as JhkRecord, except that its passback
 * array is read into a list of Xmly values.
 */
package com.ms.smartsoundbox.play.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class XmlyRecord implements Serializable {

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
     * A primitive int, so a reply lacking this key leaves it 0 rather than null.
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
     * Null when the passback key is absent; each array element becomes one Xmly entry.
     */
    @SerializedName("passback")
    public List<Xmly> passback;

    @SerializedName("productCode")
    public String productCode;

}
