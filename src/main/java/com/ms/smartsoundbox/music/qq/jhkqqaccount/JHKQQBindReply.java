/*
 * Gson model of the bind reply body: result, error and bind status codes, plus nested login info
 * and third-party login info. Each nested object is null when its key is absent.
 */
package com.ms.smartsoundbox.music.qq.jhkqqaccount;

import com.google.gson.annotations.SerializedName;

/**
 * QQ音乐H5绑定返回的 {"response": {}} 里面的所有字段
 */
public class JHKQQBindReply {
    @SerializedName("resultCode")
    public int resultCode;
    @SerializedName("errorCode")
    public int errorCode;
    @SerializedName("bindStatus")
    public int bindStatus;

    @SerializedName("loginInfo")
    public JHKQQLoginfo loginInfo;
    @SerializedName("thirdLoginInfo")
    public JHKThirdLogInfo thirdLoginInfo;
}
