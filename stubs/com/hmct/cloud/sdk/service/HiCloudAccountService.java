// Stand-in for the maker's cloud SDK account service: signs in whoever asks, refreshes tokens
// from the refresh tokens it issued, and keeps third-party (QQ music) bindings in CloudStandIn.
package com.hmct.cloud.sdk.service;

import com.google.gson.JsonObject;
import com.hmct.cloud.sdk.CloudStandIn;
import com.hmct.cloud.sdk.bean.account.SignonReplyInfo;
import com.hmct.cloud.sdk.bean.global.ErrorInfo;
import com.hmct.cloud.sdk.bean.global.ReplyInfo;

import java.net.URLDecoder;
import java.util.Map;

public class HiCloudAccountService {

    /** Sign on with login name (empty = anonymous device sign-on). */
    public SignonReplyInfo signIn(String domain, boolean https, Map<String, String> params) {
        // Any login name is signed on, and an account is created the first time a name is used. No
        // password or other credential in params is checked, as a real account server would do,
        // and the domain and https arguments are ignored.
        String name = params == null ? null : params.get("loginName");
        if (name == null || name.isEmpty()) {
            name = "device_" + (params == null ? "" : params.get("devSerial"));
        }
        return reply(CloudStandIn.signOn(name));
    }

    /** New token from a refresh token this cloud issued. */
    public SignonReplyInfo refreshToken2(String domain, boolean https, Map<String, String> params) {
        CloudStandIn.Customer c = CloudStandIn.byRefreshToken(params == null ? null : params.get("refreshToken"));
        if (c == null) {
            SignonReplyInfo r = new SignonReplyInfo();
            r.setReply(1);
            r.setError(new ErrorInfo("202005", "refresh token invalid"));
            return r;
        }
        return reply(c);
    }

    /** Sign-on flag for a device, for the token in the request. */
    public ReplyInfo createSignflagByToken(String domain, boolean https, Map<String, String> params) {
        ReplyInfo r = new ReplyInfo();
        if (CloudStandIn.caller(params) == null) {
            r.setReply(1);
            r.setError(new ErrorInfo("202012", "token invalid"));
        }
        return r;
    }

    /** Binds a third-party account (QQ music) to the caller; the reply is JSON. */
    public String thirdTokenLoginV2(String domain, boolean https, Map<String, String> params) {
        JsonObject resp = new JsonObject();
        if (CloudStandIn.caller(params) == null) {
            resp.addProperty("resultCode", 1);
            resp.addProperty("errorCode", 202012);
        } else {
            JsonObject info = new JsonObject();
            info.addProperty("resultCode", 0);
            info.addProperty("errorCode", 0);
            info.addProperty("errorDesc", "");
            info.addProperty("loginType", params.get("loginType"));
            String cb = params.get("callbackParams") == null ? "" : params.get("callbackParams");
            for (String kv : cb.split("&")) {
                int i = kv.indexOf('=');
                if (i > 0) {
                    String k = kv.substring(0, i);
                    String v = kv.substring(i + 1);
                    try {
                        v = URLDecoder.decode(v, "UTF-8");
                    } catch (Exception ignored) {
                    }
                    if (k.equals("appid") || k.equals("thirdNickName") || k.equals("thirdUserProfile")) {
                        info.addProperty(k, v);
                    }
                }
            }
            info.addProperty("thirdAccessToken", "qq" + CloudStandIn.nextId());
            info.addProperty("thirdUserId", String.valueOf(CloudStandIn.nextId()));
            info.addProperty("expireIn", 7200);
            CloudStandIn.thirdBinds().put(key(domain, params), info);
            resp.addProperty("resultCode", 0);
            resp.addProperty("errorCode", 0);
            resp.addProperty("bindStatus", 1);
        }
        JsonObject o = new JsonObject();
        o.add("response", resp);
        return o.toString();
    }

    public String getThirdBindInfo(String domain, boolean https, Map<String, String> params) {
        JsonObject info = CloudStandIn.thirdBinds().get(key(domain, params));
        String callback = params == null ? null : params.get("callbackParams");
        if (info == null && callback != null && callback.matches("code=.+") && CloudStandIn.caller(params) != null) {
            // a partner platform's OAuth code: the account is bound to that platform from now on
            info = new JsonObject();
            info.addProperty("resultCode", 0);
            info.addProperty("errorCode", 0);
            CloudStandIn.thirdBinds().put(key(domain, params), info);
        }
        if (info == null) {
            info = new JsonObject();
            info.addProperty("resultCode", 1);
            info.addProperty("errorCode", 201019);
            info.addProperty("errorDesc", "bind info not exist");
        }
        JsonObject o = new JsonObject();
        o.add("response", info);
        return o.toString();
    }

    public String delThirdBindInfo(String domain, boolean https, Map<String, String> params) {
        JsonObject o = new JsonObject();
        boolean had = CloudStandIn.thirdBinds().remove(key(domain, params)) != null;
        o.addProperty("resultCode", had ? 0 : 1);
        o.addProperty("errorCode", had ? 0 : 201019);
        o.addProperty("errorDesc", "");
        return o.toString();
    }

    /** Bindings are kept per host: the debug host the app names (DEBUG_HCLOUD) keeps its own. */
    private static String key(String domain, Map<String, String> params) {
        CloudStandIn.Customer c = CloudStandIn.caller(params);
        return domain + "/" + (c == null ? "" : c.customerId) + "/" + (params == null ? "" : params.get("thirdPlatformId"));
    }

    static SignonReplyInfo reply(CloudStandIn.Customer c) {
        String[] t = CloudStandIn.issueTokens(c);
        SignonReplyInfo r = new SignonReplyInfo();
        r.setCustomerId(c.customerId);
        r.setSubscriberId(c.subscriberId);
        r.setLoginName(c.loginName);
        r.setToken(t[0]);
        r.setRefreshToken(t[1]);
        r.setTokenCreateTime(System.currentTimeMillis() / 1000);
        r.setTokenExpireTime(CloudStandIn.TOKEN_LIFE);
        r.setRefreshTokenExpiredTime(4 * CloudStandIn.TOKEN_LIFE);
        return r;
    }
}
