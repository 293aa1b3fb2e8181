/*
 * Single-item form of jhkQQListResp, with the same status fields and one playUrl object under the
 * key playUrl.
 */
package com.ms.smartsoundbox.music.qq.response.jhkserver;

import com.google.gson.annotations.SerializedName;

public class jhkQQResp {
    @SerializedName("resultCode")
    public int resultCode;
    @SerializedName("errorCode")
    public int errorCode;
    @SerializedName("errorMsg")
    public String errorMsg;
    @SerializedName("playUrl")
    public playUrl playUrl;
}
