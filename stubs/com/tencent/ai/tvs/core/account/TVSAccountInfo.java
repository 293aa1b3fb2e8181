// Stand-in for com.tencent.ai.tvs.core.account.TVSAccountInfo (Tencent TVS SDK): a signed-in account; the platform
// is null when nobody is signed in.
package com.tencent.ai.tvs.core.account;

import com.tencent.ai.tvs.env.ELoginPlatform;

/**
 * Plain holder of an account's platform, app id, open id, access token and TVS id; toString prints
 * every field except the access token.
 */
public class TVSAccountInfo {
    private ELoginPlatform platform;
    private String appId;
    private String openID;
    private String accessToken;
    private String tvsID;

    public ELoginPlatform getPlatform() {
        return platform;
    }

    public void setPlatform(ELoginPlatform platform) {
        this.platform = platform;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getOpenID() {
        return openID;
    }

    public void setOpenID(String openID) {
        this.openID = openID;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getTvsID() {
        return tvsID;
    }

    public void setTvsID(String tvsID) {
        this.tvsID = tvsID;
    }

    @Override
    public String toString() {
        return "TVSAccountInfo{platform=" + platform + ", appId=" + appId + ", openID=" + openID + ", tvsID=" + tvsID + "}";
    }
}
