/*
 * Holds the result of a sign-on as one SDK-typed reply object plus a display name, a login time
 * and a separately set flag. Either the SDK reply type or the app's own reply type can be passed
 * in. The app's type is first copied into a new SDK reply, so every getter reads the same backing
 * object. The name comes from the reply's login name when it has one and otherwise from the
 * caller's login name, and the login time is the moment of construction. The static factories
 * return null for a null reply instead of constructing.
 */
package com.zalmevik.hitv.hicloud.account.common;

import com.hmct.cloud.sdk.bean.account.SignonReplyInfo;
import com.hmct.cloud.sdk.bean.global.ErrorInfo;

import java.io.Serializable;
import java.util.Date;

public class SignonInfo implements Serializable {

    /**
     * Backing reply that the token, id, reply-code and error getters all read through; each of
     * them dereferences it, so it must stay non-null, also after setProxy.
     */
    private SignonReplyInfo proxy;

    private String name;

    /**
     * Set once to the construction time and never updated, so it marks when this object was built,
     * not any time carried in the reply.
     */
    private Date loginTime;

    private static final long serialVersionUID = 5063679830115320827L;

    public String getName() {
        return name;
    }

    public Date getLoginTime() {
        return loginTime;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The reply must be non-null because its login name is read here. Example: a reply with a null
     * login name and loginName "user1" yields name "user1"; a reply whose login name is "abc"
     * keeps "abc" whatever is passed.
     */
    public SignonInfo(SignonReplyInfo proxy, String loginName) {
        this.proxy = proxy;
        if (proxy.getLoginName() != null) {
            this.name = proxy.getLoginName();
        } else {
            this.name = loginName;
        }

        this.loginTime = new Date();
    }

    public SignonInfo(com.zalmevik.hitv.hicloud.bean.account.SignonReplyInfo proxy, String loginName) {
        // The reply is converted before it is stored, but the name is still read from the original
        // object; both hold the same login name since change copies it.
        this.proxy = change(proxy);
        if (proxy.getLoginName() != null) {
            this.name = proxy.getLoginName();
        } else {
            this.name = loginName;
        }
        this.loginTime = new Date();
    }

    /**
     * Builds a fresh SDK reply and copies nine fields across one by one; the error is not among
     * them. A field added to either reply type has to be added here to reach the getters.
     */
    private SignonReplyInfo change(com.zalmevik.hitv.hicloud.bean.account.SignonReplyInfo proxy) {
        SignonReplyInfo signonReplyHmctInfo = new SignonReplyInfo();
        signonReplyHmctInfo.setCustomerId(proxy.getCustomerId());
        signonReplyHmctInfo.setReply(proxy.getReply());
        signonReplyHmctInfo.setTokenExpireTime(proxy.getTokenExpireTime());
        signonReplyHmctInfo.setToken(proxy.getToken());
        signonReplyHmctInfo.setTokenCreateTime(proxy.getTokenCreateTime());
        signonReplyHmctInfo.setSubscriberId(proxy.getSubscriberId());
        signonReplyHmctInfo.setLoginName(proxy.getLoginName());
        signonReplyHmctInfo.setRefreshToken(proxy.getRefreshToken());
        signonReplyHmctInfo.setRefreshTokenExpiredTime(proxy.getRefreshTokenExpiredTime());
        return signonReplyHmctInfo;
    }

    /**
     * Behaves like the SDK-typed fromSignonReplyInfo overload: null in gives null out, otherwise a
     * new instance built by the first constructor.
     */
    public static SignonInfo fromSignonReplyHmctInfo(SignonReplyInfo signonReplyHmctInfo, String loginName) {
        if (signonReplyHmctInfo != null) {
            return new SignonInfo(signonReplyHmctInfo, loginName);
        }
        return null;
    }

    public static SignonInfo fromSignonReplyInfo(SignonReplyInfo signonReplyInfo, String loginName) {
        if (signonReplyInfo != null) {
            return new SignonInfo(signonReplyInfo, loginName);
        }
        return null;
    }

    /**
     * Overload for the app's own reply type; it goes through the converting constructor.
     */
    public static SignonInfo fromSignonReplyInfo(com.zalmevik.hitv.hicloud.bean.account.SignonReplyInfo signonReplyInfo, String loginName) {
        if (signonReplyInfo != null) {
            return new SignonInfo(signonReplyInfo, loginName);
        }
        return null;
    }

    public int getReply() {
        return proxy.getReply();
    }

    public String getToken() {
        return proxy.getToken();
    }

    public int getTokenExpireTime() {
        return proxy.getTokenExpireTime();
    }

    public ErrorInfo getError() {
        return proxy.getError();
    }

    public Integer getSubscriberId() {
        return proxy.getSubscriberId();
    }

    public Integer getCustomerId() {
        return proxy.getCustomerId();
    }

    /**
     * Starts at 0 and changes only through setSignonFlag; nothing in the reply sets it.
     */
    public int getSignonFlag() {
        return signonFlag;
    }

    public void setSignonFlag(int signonFlag) {
        this.signonFlag = signonFlag;
    }

    private int signonFlag;

    public SignonReplyInfo getProxy() {
        return proxy;
    }

    public void setProxy(SignonReplyInfo proxy) {
        this.proxy = proxy;
    }

    public String getRefreshToken() {
        return proxy.getRefreshToken();
    }

    public Integer getRefreshTokenExpiredTime() {
        return proxy.getRefreshTokenExpiredTime();
    }
}
