/*
 * Gson model of the cloud favorites response. records carries the memo entries, startRow is the
 * paging cursor for the next request, and resultCode or errorCode decides success.
 */
package com.ms.smartsoundbox.voicememo.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class VipVoiceResult {

    @SerializedName("resultCode")
    public int resultCode;

    @SerializedName("startRow")
    public String startRow;

    @SerializedName("errorCode")
    public int errorCode;

    @SerializedName("recordVersion")
    public String recordVersion;

    @SerializedName("totalCount")
    public String totalCount;

    @SerializedName("errorDesc")
    public String errorDesc;

    @SerializedName("records")
    public List<VoiceResult> records;

}
