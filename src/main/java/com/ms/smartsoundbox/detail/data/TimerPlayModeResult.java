/*
 * Gson maps a paged response onto these public fields. The fields are a resultCode with an
 * errorCode and errorDesc pair, startRow and totalCount kept as strings rather than numbers, a
 * recordVersion string, and the list of TimerPlayResult records.
 */
package com.ms.smartsoundbox.detail.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TimerPlayModeResult {


    @SerializedName("recordVersion")
    public  String  recordVersion ;
    @SerializedName("records")
    public List<TimerPlayResult> records ;
    @SerializedName("resultCode")
    public int resultCode ;
    @SerializedName("startRow")
    public String startRow ;
    @SerializedName("totalCount")
    public String totalCount ;
    @SerializedName("errorCode")
    public int errorCode ;
    @SerializedName("errorDesc")
    public String errorDesc ;

}
