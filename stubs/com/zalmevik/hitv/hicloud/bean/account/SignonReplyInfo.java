// Stand-in for the maker's hicloud account sign-on reply (token and its times, ids, login name).
package com.zalmevik.hitv.hicloud.bean.account;

public class SignonReplyInfo extends ReplyInfo {
    private int customerId;
    private int subscriberId;
    private String loginName;
    private String token;
    private long tokenCreateTime;
    private int tokenExpireTime;
    private String refreshToken;
    private int refreshTokenExpiredTime;

    public int getCustomerId() { return customerId; }
    public void setCustomerId(int customerId) { this.customerId = customerId; }
    public int getSubscriberId() { return subscriberId; }
    public void setSubscriberId(int subscriberId) { this.subscriberId = subscriberId; }
    public String getLoginName() { return loginName; }
    public void setLoginName(String loginName) { this.loginName = loginName; }
    public String getToken() { return token; }
    public void setToken(String token) { this.token = token; }
    public long getTokenCreateTime() { return tokenCreateTime; }
    public void setTokenCreateTime(long tokenCreateTime) { this.tokenCreateTime = tokenCreateTime; }
    public int getTokenExpireTime() { return tokenExpireTime; }
    public void setTokenExpireTime(int tokenExpireTime) { this.tokenExpireTime = tokenExpireTime; }
    public String getRefreshToken() { return refreshToken; }
    public void setRefreshToken(String refreshToken) { this.refreshToken = refreshToken; }
    public int getRefreshTokenExpiredTime() { return refreshTokenExpiredTime; }
    public void setRefreshTokenExpiredTime(int refreshTokenExpiredTime) { this.refreshTokenExpiredTime = refreshTokenExpiredTime; }
}
