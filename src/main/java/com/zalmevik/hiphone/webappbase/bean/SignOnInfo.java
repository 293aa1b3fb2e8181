/*
 * Holds one sign-on: the access and refresh tokens with their lifetimes, the account ids and name,
 * and a login status code. Setters take any value; nothing here checks units or ranges, or that
 * the tokens agree with each other.
 */
package com.zalmevik.hiphone.webappbase.bean;

/**
 * Sign-on state kept by the library: token times in seconds (expired/create),
 * invalidate times in milliseconds; loginStatus 0 signed in, 1 failed, 2 anonymous.
 */
public class SignOnInfo {
    private String token;
    /**
     * This lifetime is in seconds, so multiply it by 1000 before comparing it with millisecond
     * values such as tokenInvalidateTime; for example, 3600 s is 3,600,000 ms.
     */
    private int tokenExpiredTime;
    private long tokenCreateTime;
    private String refreshToken;
    private int refreshTokenExpiredTime;
    private String customerId;
    private String subscriberId;
    private String loginName;
    /**
     * Only 0, 1 and 2 carry the meanings listed above. A new instance reads 0 until this is set,
     * which is the same value as signed in.
     */
    private int loginStatus;
    /**
     * This is in milliseconds, unlike the second-based token fields, so it compares directly with
     * System.currentTimeMillis().
     */
    private long tokenInvalidateTime;
    private long refreshTokenInvalidateTime;

    public String getToken() { return token; }
    public void setToken(String token) { this.token = token; }
    public int getTokenExpiredTime() { return tokenExpiredTime; }
    public void setTokenExpiredTime(int tokenExpiredTime) { this.tokenExpiredTime = tokenExpiredTime; }
    public long getTokenCreateTime() { return tokenCreateTime; }
    public void setTokenCreateTime(long tokenCreateTime) { this.tokenCreateTime = tokenCreateTime; }
    public String getRefreshToken() { return refreshToken; }
    public void setRefreshToken(String refreshToken) { this.refreshToken = refreshToken; }
    public int getRefreshTokenExpiredTime() { return refreshTokenExpiredTime; }
    public void setRefreshTokenExpiredTime(int refreshTokenExpiredTime) { this.refreshTokenExpiredTime = refreshTokenExpiredTime; }
    public String getCustomerId() { return customerId; }
    public void setCustomerId(String customerId) { this.customerId = customerId; }
    public String getSubscriberId() { return subscriberId; }
    public void setSubscriberId(String subscriberId) { this.subscriberId = subscriberId; }
    public String getLoginName() { return loginName; }
    public void setLoginName(String loginName) { this.loginName = loginName; }
    public int getLoginStatus() { return loginStatus; }
    public void setLoginStatus(int loginStatus) { this.loginStatus = loginStatus; }
    public long getTokenInvalidateTime() { return tokenInvalidateTime; }
    public void setTokenInvalidateTime(long tokenInvalidateTime) { this.tokenInvalidateTime = tokenInvalidateTime; }
    public long getRefreshTokenInvalidateTime() { return refreshTokenInvalidateTime; }
    public void setRefreshTokenInvalidateTime(long refreshTokenInvalidateTime) { this.refreshTokenInvalidateTime = refreshTokenInvalidateTime; }
}
