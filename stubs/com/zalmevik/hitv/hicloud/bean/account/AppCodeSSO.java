// Stand-in for the maker's hicloud account single-sign-on reply (app code + the sign-on it grants).
package com.zalmevik.hitv.hicloud.bean.account;

public class AppCodeSSO extends SignonReplyInfo {
    private String code;

    public String getCode() { return code; }
    public void setCode(String code) { this.code = code; }

    public SignonReplyInfo toSignonReply() {
        SignonReplyInfo r = new SignonReplyInfo();
        r.setReply(getReply());
        r.setError(getError());
        r.setCustomerId(getCustomerId());
        r.setSubscriberId(getSubscriberId());
        r.setLoginName(getLoginName());
        r.setToken(getToken());
        r.setTokenCreateTime(getTokenCreateTime());
        r.setTokenExpireTime(getTokenExpireTime());
        r.setRefreshToken(getRefreshToken());
        r.setRefreshTokenExpiredTime(getRefreshTokenExpiredTime());
        return r;
    }
}
