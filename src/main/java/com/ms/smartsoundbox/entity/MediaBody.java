/*
 * Request body that Gson serializes into an id and detailId pair. The constructor always sets
 * typeCode to "19006" and detailTypeCode to "19009".
 */
package com.ms.smartsoundbox.entity;

import androidx.annotation.IntRange;

import com.google.gson.annotations.SerializedName;

public class MediaBody {

    public MediaBody(@IntRange(from = 1) int id, @IntRange(from = 1) int  detailId) {
        this.id = id;
        this.detailId = detailId;
        this.typeCode = "19006";
        this.detailTypeCode = "19009";
    }

    @SerializedName("typeCode")
    public String typeCode;
    @SerializedName("detailTypeCode")
    public String detailTypeCode;
    @SerializedName("id")
    public int id;
    @SerializedName("detailId")
    public int detailId;
}
