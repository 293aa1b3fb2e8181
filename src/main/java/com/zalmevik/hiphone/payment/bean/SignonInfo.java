/*
 * Copies the token, its expiry and the subscriber id from an account sign-on reply, and adds the
 * login name and device id given by the caller.
 */
package com.zalmevik.hiphone.payment.bean;

import com.zalmevik.hitv.hicloud.bean.account.SignonReplyInfo;

/** Payment's own sign-on record built from an account sign-on reply; status "0" is signed in. */
public class SignonInfo {
    private String token;
    private int tokenExpireTime;
    private String status;
    private String subscriberId;
    private String loginName;
    private String deviceId;

    public static SignonInfo fromSignonReplyInfo(SignonReplyInfo reply, String loginName, String deviceId) {
        if (reply == null) {
            // With no reply there is no record, so callers get null.
            return null;
        }
        SignonInfo info = new SignonInfo();
        info.token = reply.getToken();
        info.tokenExpireTime = reply.getTokenExpireTime();
        // Reply code 0 maps to status "0"; every other code becomes "1".
        info.status = reply.getReply() == 0 ? "0" : "1";
        // Stored as text through String.valueOf.
        info.subscriberId = String.valueOf(reply.getSubscriberId());
        info.loginName = loginName;
        info.deviceId = deviceId;
        return info;
    }

    public String getToken() { return token; }
    public int getTokenExpireTime() { return tokenExpireTime; }
    public String getStatus() { return status; }
    public String getSubscriberId() { return subscriberId; }
}
