/*
 * Gson model of an update-check reply: error code and text, result code, latest version string and
 * an update flag.
 */
package com.ms.smartsoundbox.soundbox;

import com.google.gson.annotations.SerializedName;

public class updateDetail {
    @SerializedName("errorCode")
    public int errorCode;
    @SerializedName("errorDesc")
    public String errorDesc;
    @SerializedName("resultCode")
    public int resultCode;
    @SerializedName("latestVersion")
    public String latestVersion;
    @SerializedName("updateFlag")
    public int updateFlag;
}
