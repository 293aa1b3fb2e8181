/*
 * Gson-mapped single album entry with a numeric id, a title, channel, source and program ids, and
 * a series number.
 */
package com.ms.smartsoundbox.entity;

import com.google.gson.annotations.SerializedName;

public class AivbItem extends BaseBean {

    /**
     * ItemAdapter turns this id into its decimal string and compares it with its current id to
     * mark the playing row.
     */
    @SerializedName("id")
    public long id;

    @SerializedName("title")
    public String title;

    @SerializedName("channelId")
    public String channelId;

    @SerializedName("sourceId")
    public String sourceId;

    @SerializedName("programId")
    public String programId;

    @SerializedName("series")
    public int series;


}
