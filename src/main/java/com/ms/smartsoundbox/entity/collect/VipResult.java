/*
 * Gson response for a VIP call: the returned records, plus result code, error code and error
 * description.
 */
package com.ms.smartsoundbox.entity.collect;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class VipResult {
    @SerializedName("records")
    public List<RecordResult> records;
    @SerializedName("resultCode")
    public int resultCode;
    @SerializedName("errorCode")
    public int errorCode;
    @SerializedName("errorDesc")
    public String errorDesc;
}
