/*
 * Gson model of an unbind reply with a result code, an error code and an error description.
 * Missing numeric keys read as 0.
 */
package com.ms.smartsoundbox.music.qq.jhkqqaccount;

import com.google.gson.annotations.SerializedName;

/**
 * 解绑QQ音乐账号返回的所有字段
 */
public class DelJHKQQAccountReply {
    @SerializedName("resultCode")
    public int resultCode;
    @SerializedName("errorCode")
    public int errorCode;
    @SerializedName("errorDesc")
    public String errorDesc;
}
