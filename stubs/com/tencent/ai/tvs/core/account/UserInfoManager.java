// Stand-in for com.tencent.ai.tvs.core.account.UserInfoManager (Tencent TVS SDK): profile of the signed-in user,
// filled by the LoginProxy stand-in at sign-in.
package com.tencent.ai.tvs.core.account;

public class UserInfoManager {
    private static final UserInfoManager INSTANCE = new UserInfoManager();
    private volatile TVSUserInfo userInfo = new TVSUserInfo();

    public static UserInfoManager getInstance() {
        return INSTANCE;
    }

    public void setUserInfo(TVSUserInfo info) {
        userInfo = info == null ? new TVSUserInfo() : info;
    }

    public String getHeadImgUrl() {
        return userInfo.headImgUrl;
    }

    public String getNickname() {
        return userInfo.nickname;
    }
}
