/*
 * Gson-mapped playback description. It holds the performer, provider and source ids, a play
 * parameter, a channel and program id, the album entries as AivbItem with their total, and a
 * nested ActivityInfo. Tile reads providerId and sourceId from it to build control commands.
 */
package com.ms.smartsoundbox.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Description 操作依据信息
 */
public class AivbInfo extends BaseBean {

    @SerializedName("performer")
    public String performer;

    @SerializedName("providerId")
    public String providerId;

    @SerializedName("sourceId")
    public String sourceId;

    @SerializedName("playParam")
    public String playParam;

    @SerializedName("channelId")
    public String channelId;

    /**
     * Each entry is an AivbItem; ItemAdapter displays such entries as rows.
     */
    @SerializedName("albumInfo")
    public List<AivbItem> albumInfo;

    @SerializedName("total")
    public int total;

    @SerializedName("programId")
    public String programId;

    @SerializedName("activityInfo")
    public ActivityInfo activityInfo;
}
