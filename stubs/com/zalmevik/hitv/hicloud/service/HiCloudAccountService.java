// Stand-in for the maker's hicloud account service: sign-on (an existing account with its password,
// the app code appAuthSSO issued, or no name: the phone's account), token refresh, customer profile read/update, avatar list, password
// and mobile-code calls, all against the in-process account memory of CloudStandIn. Calls with an
// unknown token fail with 202012.
// Mobile auth codes are random 6 digits kept per number (the SMS the phone receives: smsInbox).
package com.zalmevik.hitv.hicloud.service;

import com.hmct.cloud.sdk.CloudStandIn;
import com.zalmevik.hitv.hicloud.bean.account.AppCodeSSO;
import com.zalmevik.hitv.hicloud.bean.account.CustomerInfo;
import com.zalmevik.hitv.hicloud.bean.account.PicList;
import com.zalmevik.hitv.hicloud.bean.account.ReplyInfo;
import com.zalmevik.hitv.hicloud.bean.account.SignonReplyInfo;
import com.zalmevik.hitv.hicloud.bean.global.HiSDKInfo;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class HiCloudAccountService {
    private static final String TOKEN_INVALID = "202012";
    private static final String WRONG_CODE = "202040";
    private static final String NO_ACCOUNT = "202003";
    private static final String WRONG_PASSWORD = "202011";
    /** The last auth code sent to each mobile number. */
    private static final Map<String, String> sentCodes = new HashMap<>();
    /** App codes handed out by appAuthSSO, each good for one sign-on of its customer. */
    private static final Map<String, CloudStandIn.Customer> issuedCodes = new HashMap<>();
    private HiSDKInfo info;

    protected HiCloudAccountService(HiSDKInfo info) {
        this.info = info;
    }

    public static HiCloudAccountService getService(HiSDKInfo info) {
        return new HiCloudAccountService(info);
    }

    public void refresh(HiSDKInfo info) {
        this.info = info;
    }

    private CloudStandIn.Customer me(String token) {
        return CloudStandIn.byToken(token != null ? token : info == null ? null : info.getToken());
    }

    // ------------------------------------------------------------------ sign-on

    public SignonReplyInfo signon(Map<String, String> params) {
        CloudStandIn.Customer c;
        synchronized (issuedCodes) {
            c = issuedCodes.remove(params.get("appCode"));
        }
        String name = params.get("loginName");
        if (c != null || name == null || name.isEmpty()) {
            // an app code, or the device's sign-on without a name (the phone's account)
            return fill(new SignonReplyInfo(), c != null ? c : CloudStandIn.signOn(name));
        }
        c = byLoginName(name);
        if (c == null) {
            return new SignonReplyInfo().fail(NO_ACCOUNT, "no such account");
        }
        return passwordMatches(c, params.get("password")) ? fill(new SignonReplyInfo(), c)
                : new SignonReplyInfo().<SignonReplyInfo>fail(WRONG_PASSWORD, "wrong password");
    }

    private static CloudStandIn.Customer byLoginName(String name) {
        for (int id = 20001; CloudStandIn.byId(id) != null; id++) {
            if (CloudStandIn.byId(id).loginName.equals(name)) {
                return CloudStandIn.byId(id);
            }
        }
        return null;
    }

    /** Every account has a password (the account app's are set when it makes them): an empty one matches nothing. */
    private static boolean passwordMatches(CloudStandIn.Customer c, String password) {
        return !c.password.isEmpty() && c.password.equals(password);
    }

    public SignonReplyInfo refreshToken(String refreshToken) {
        CloudStandIn.Customer c = CloudStandIn.byRefreshToken(refreshToken);
        return c == null ? new SignonReplyInfo().<SignonReplyInfo>fail("202005", "refresh token invalid")
                : fill(new SignonReplyInfo(), c);
    }

    /** Sign-on for an app by the signed-in user's token (single sign-on). */
    public AppCodeSSO appAuthSSO(Map<String, String> params) {
        CloudStandIn.Customer c = me(params.get("accessToken"));
        if (c == null) {
            return new AppCodeSSO().fail(TOKEN_INVALID, "token invalid");
        }
        AppCodeSSO r = fill(new AppCodeSSO(), c);
        r.setCode("ac" + CloudStandIn.nextId());
        synchronized (issuedCodes) {
            issuedCodes.put(r.getCode(), c);
        }
        return r;
    }

    /** Registers (or signs on) the mobile number with a new password when the code sent to it matches. */
    public SignonReplyInfo mobileAuthCodeRegist(Map<String, String> params) {
        String mobile = params.get("mobilephone");
        if (!codeMatches(mobile, params.get("authCode"))) {
            return new SignonReplyInfo().fail(WRONG_CODE, "wrong code");
        }
        CloudStandIn.Customer c = CloudStandIn.signOn(mobile);
        if (params.get("password") != null) {
            c.password = params.get("password");
        }
        return fill(new SignonReplyInfo(), c);
    }

    public ReplyInfo logout(Map<String, String> params) {
        CloudStandIn.Customer c = me(params.get("accessToken"));
        if (c == null) {
            return new ReplyInfo().fail(TOKEN_INVALID, "token invalid");
        }
        CloudStandIn.dropToken(params.get("accessToken") != null ? params.get("accessToken") : info.getToken());
        return new ReplyInfo();
    }

    /** Fills a sign-on reply with fresh tokens for the customer (also the account app's answer). */
    public static <T extends SignonReplyInfo> T fill(T r, CloudStandIn.Customer c) {
        String[] t = CloudStandIn.issueTokens(c);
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

    // ------------------------------------------------------------------ profile

    public CustomerInfo getCustomerInfo() {
        return getCustomerInfo(null);
    }

    public CustomerInfo getCustomerInfo(String token) {
        CloudStandIn.Customer c = me(token);
        CustomerInfo r = new CustomerInfo();
        if (c == null) {
            return r.fail(TOKEN_INVALID, "token invalid");
        }
        synchronized (CloudStandIn.class) {
            r.setName(c.loginName);
            r.setLoginName(c.loginName);
            r.setNickName(c.nickName);
            r.setMobilePhone(c.mobilePhone);
            r.setPhoneNumber(c.mobilePhone);
            r.setEmail(c.email);
            r.setPicUrl(c.picUrl);
            r.setCustomerPicUrl(c.picUrl);
            r.setPicId(c.picUrl.matches(".*/avatar\\d+\\.png") ? c.picUrl.replaceAll("\\D", "") : "");
            r.setGender(CloudStandIn.num(c.gender, 0));
            r.setBirth(CloudStandIn.num(c.birth, 0));
        }
        return r;
    }

    public ReplyInfo updateCustomerInfo(Map<String, String> params) {
        CloudStandIn.Customer c = me(params.get("accessToken"));
        if (c == null) {
            return new ReplyInfo().fail(TOKEN_INVALID, "token invalid");
        }
        synchronized (CloudStandIn.class) {
            if (params.get("nickName") != null) c.nickName = params.get("nickName");
            if (params.get("customerPicId") != null) c.picUrl = picUrl(params.get("customerPicId"));
            if (params.get("sex") != null) c.gender = params.get("sex");
            if (params.get("birthday") != null) c.birth = params.get("birthday");
        }
        return new ReplyInfo();
    }

    public PicList getCustomerPicList(String token) {
        PicList r = new PicList();
        if (me(token) == null) {
            return r.fail(TOKEN_INVALID, "token invalid");
        }
        for (int i = 1; i <= 4; i++) {
            r.getPicInfoList().add(new PicList.PicInfo(String.valueOf(i), picUrl(String.valueOf(i))));
        }
        return r;
    }

    private static String picUrl(String picId) {
        return "file:///android_asset/avatar" + picId + ".png";
    }

    // ------------------------------------------------------------------ password / mobile

    public ReplyInfo checkPassword(String token, String password) {
        CloudStandIn.Customer c = me(token);
        if (c == null) {
            return new ReplyInfo().fail(TOKEN_INVALID, "token invalid");
        }
        return passwordMatches(c, password) ? new ReplyInfo() : new ReplyInfo().fail(WRONG_PASSWORD, "wrong password");
    }

    public ReplyInfo modifyPassword(String token, String oldPassword, String newPassword) {
        ReplyInfo check = checkPassword(token, oldPassword);
        if (check.getReply() == 0) {
            me(token).password = newPassword;
        }
        return check;
    }

    /** Mails a password reset link to the account whose email or login name is given (no mail leaves). */
    public ReplyInfo findPassword(Map<String, String> params) {
        String name = params.get("loginName");
        for (int id = 20001; CloudStandIn.byId(id) != null; id++) {
            CloudStandIn.Customer c = CloudStandIn.byId(id);
            if (c.loginName.equals(name) || c.email.equals(params.get("email"))) {
                return new ReplyInfo();
            }
        }
        return new ReplyInfo().fail(NO_ACCOUNT, "no such account");
    }

    /** Verifies the signed-in customer's mobile with the code last sent to it. */
    public ReplyInfo verifyMobile(Map<String, String> params) {
        CloudStandIn.Customer c = me(params.get("accessToken"));
        if (c == null) {
            return new ReplyInfo().fail(TOKEN_INVALID, "token invalid");
        }
        return codeMatches(c.mobilePhone, params.get("checkCode")) ? new ReplyInfo()
                : new ReplyInfo().fail(WRONG_CODE, "wrong code");
    }

    public ReplyInfo sendMobileAuthCode(String token, String mobile) {
        if (me(token) == null) {
            return new ReplyInfo().fail(TOKEN_INVALID, "token invalid");
        }
        synchronized (sentCodes) {
            sentCodes.put(mobile, String.valueOf(100000 + new Random().nextInt(900000)));
        }
        return new ReplyInfo();
    }

    public ReplyInfo checkMobileAuthCode(String token, String mobile, String code) {
        if (me(token) == null) {
            return new ReplyInfo().fail(TOKEN_INVALID, "token invalid");
        }
        return codeMatches(mobile, code) ? new ReplyInfo() : new ReplyInfo().fail(WRONG_CODE, "wrong code");
    }

    /** The last auth code sent to this mobile number (what its SMS says), or null. */
    public static String smsInbox(String mobile) {
        synchronized (sentCodes) {
            return sentCodes.get(mobile);
        }
    }

    private static boolean codeMatches(String mobile, String code) {
        String sent = smsInbox(mobile);
        return sent != null && sent.equals(code);
    }
}
