// Stand-in for com.tencent.ai.tvs.core.account.AccountInfoManager (Tencent TVS SDK): the account the LoginProxy
// stand-in signed in, with its tokens; all empty when signed out.
package com.tencent.ai.tvs.core.account;

import android.util.Base64;

import com.tencent.ai.tvs.env.ELoginPlatform;

import java.nio.charset.StandardCharsets;

public class AccountInfoManager {
    private static final AccountInfoManager INSTANCE = new AccountInfoManager();
    private volatile TVSAccountInfo account = new TVSAccountInfo();
    private volatile String refreshToken;
    private volatile String unionID;
    private volatile long expireTime;
    private volatile String scope;

    public static AccountInfoManager getInstance() {
        return INSTANCE;
    }

    /** Sets the signed-in account (null signs out). */
    public synchronized void setAccount(TVSAccountInfo info, String refreshToken, String unionID, long expireTime,
                                        String scope) {
        this.account = info == null ? new TVSAccountInfo() : info;
        this.refreshToken = refreshToken;
        this.unionID = unionID;
        this.expireTime = expireTime;
        this.scope = scope;
    }

    public TVSAccountInfo getAccountInfo() {
        return account;
    }

    public ELoginPlatform getPlatformType() {
        return account.getPlatform();
    }

    public String getOpenID() {
        return account.getOpenID();
    }

    public String getAppID() {
        return account.getAppId();
    }

    public String getAccessToken() {
        return account.getAccessToken();
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    /** The user id on TVS is the open id of the platform account. */
    public String getUserId() {
        return account.getOpenID();
    }

    public String getUnionID() {
        return unionID;
    }

    public String getQbGuid() {
        return account.getTvsID();
    }

    public String getTvsID() {
        return account.getTvsID();
    }

    /** Seconds since the epoch when the access token expires. */
    public long getExpireTime() {
        return expireTime;
    }

    public String getScope() {
        return scope;
    }

    /**
     * Client id a third party (the speaker's cloud) uses to act for this account on one device:
     * null when signed out.
     */
    public String getClientId(String appIdKey, String dsn) {
        TVSAccountInfo a = account;
        if (a.getPlatform() == null || a.getAccessToken() == null) {
            return null;
        }
        String raw = appIdKey + "|" + dsn + "|" + a.getPlatform() + "|" + a.getOpenID() + "|" + a.getAccessToken();
        return Base64.encodeToString(raw.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
