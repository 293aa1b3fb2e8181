/*
 * Gson model of bound account data: result and error codes with a description, plus an app id,
 * login type, third-party access token, user id, nickname and profile.
 */
package com.ms.smartsoundbox.music.qq.jhkqqaccount;

import com.google.gson.annotations.SerializedName;

/**
 * 绑定后内存的的QQ音乐的账号信息
 */
public class JHKQQAccountInfo {
    @SerializedName("errorCode")
    public int errorCode;
    @SerializedName("errorDesc")
    public String errorDesc;
    @SerializedName("resultCode")
    public int  resultCode;

    @SerializedName("appid")
    public String appid;
    @SerializedName("loginType")
    public String loginType;
    @SerializedName("thirdAccessToken")
    public String thirdAccessToken;
    @SerializedName("thirdUserId")
    public String thirdUserId;
    @SerializedName("thirdNickName")
    public String thirdNickName;
    @SerializedName("thirdUserProfile")
    public String thirdUserProfile;
    /**
     * This is a primitive long, so a missing "expireIn" key reads as 0 rather than null.
     */
    @SerializedName("expireIn")
    public long expireIn;
}
