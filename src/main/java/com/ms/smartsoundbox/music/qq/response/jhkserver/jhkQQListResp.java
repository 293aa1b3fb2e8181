/*
 * Gson model of a jhk server reply holding result and error codes, an error message and a list of
 * playUrl entries.
 */
package com.ms.smartsoundbox.music.qq.response.jhkserver;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class jhkQQListResp {
    @SerializedName("resultCode")
    public int resultCode;
    @SerializedName("errorCode")
    public int errorCode;
    @SerializedName("errorMsg")
    public String errorMsg;
    /**
     * Bound to the plural JSON key playUrls.
     */
    @SerializedName("playUrls")
    public List<playUrl> playUrl;
}
