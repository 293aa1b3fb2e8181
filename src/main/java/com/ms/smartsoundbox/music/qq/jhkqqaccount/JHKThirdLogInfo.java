/*
 * Gson model holding a third-party user name and profile URL, each null if absent.
 */
package com.ms.smartsoundbox.music.qq.jhkqqaccount;

import com.google.gson.annotations.SerializedName;

/**
 * 接口返回的QQ音乐的信息，JHKQQBindReply 中的 thirdLoginInfo
 */
public class JHKThirdLogInfo {
    @SerializedName("thirdUserName")
    public String thirdUserName;
    @SerializedName("thirdProfileUrl")
    public String thirdProfileUrl;
}
