/*
 * Gson model of login details: a login name, customer and subscriber ids, an access token and a
 * refresh token with their times.
 */
package com.ms.smartsoundbox.music.qq.jhkqqaccount;

import com.google.gson.annotations.SerializedName;

/**
 * 接口返回的登陆信息，JHKQQBindReply 中的 loginInfo
 */
public class JHKQQLoginfo {
    @SerializedName("loginName")
    public String  loginName;
    @SerializedName("customerId")
    public long customerId;
    @SerializedName("subscriberId")
    public long subscriberId;

    @SerializedName("token")
    public String token;
    @SerializedName("tokenCreateTime")
    public long tokenCreateTime;
    /**
     * All the time fields are primitive longs, so any missing key reads as 0.
     */
    @SerializedName("tokenExpiredTime")
    public long tokenExpiredTime;

    @SerializedName("refreshToken")
    public String refreshToken;
    @SerializedName("refreshTokenExpiredTime")
    public long refreshTokenExpiredTime;
}
