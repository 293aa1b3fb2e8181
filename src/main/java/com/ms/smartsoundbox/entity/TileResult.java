/*
 * Gson-mapped tile detail response: a resultCode and one TileDetail.
 */
package com.ms.smartsoundbox.entity;

import com.google.gson.annotations.SerializedName;

public class TileResult extends BaseBean {

    @SerializedName("resultCode")
    public int resultCode;
    @SerializedName("tileDetail")
    public TileDetail tileDetail;


}
