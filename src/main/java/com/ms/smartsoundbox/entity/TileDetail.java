/*
 * Gson-mapped tile detail: a numeric id with its ShowInfo and AivbInfo.
 */
package com.ms.smartsoundbox.entity;

import com.google.gson.annotations.SerializedName;

public class TileDetail {

    @SerializedName("id")
    public int id;
    @SerializedName("showInfo")
    public ShowInfo showInfo;
    @SerializedName("aivbInfo")
    public AivbInfo aivbInfo;
}
