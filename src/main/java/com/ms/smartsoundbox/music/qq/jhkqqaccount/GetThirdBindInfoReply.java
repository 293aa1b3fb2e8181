/*
 * Gson wrapper whose "response" key holds a JHKQQAccountInfo.
 */
package com.ms.smartsoundbox.music.qq.jhkqqaccount;

import com.google.gson.annotations.SerializedName;

/**
 * 调用绑定查询接口返回的json
 */
public class GetThirdBindInfoReply {
    @SerializedName("response")
    public JHKQQAccountInfo accountInfo;
}
