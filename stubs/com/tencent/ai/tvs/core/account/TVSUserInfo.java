// Stand-in for com.tencent.ai.tvs.core.account.TVSUserInfo (Tencent TVS SDK): profile of the signed-in user.
package com.tencent.ai.tvs.core.account;

public class TVSUserInfo {
    public String nickname;
    public String headImgUrl;
}
