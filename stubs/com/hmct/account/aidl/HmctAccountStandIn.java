// Stand-in for the maker's account app (com.hmct.account) behind its AIDL service: the phone's
// account is signed in on first ask (loginAccount), and getHmctToken hands out fresh tokens for it.
// Asked again while signed in, its account screen signs the account out: the answer then carries an
// anonymous token and no login name. The account it makes has the password its user gave there.
package com.hmct.account.aidl;

import android.os.RemoteException;

import com.hmct.cloud.sdk.CloudStandIn;
import com.zalmevik.hitv.hicloud.bean.account.SignonReplyInfo;

public class HmctAccountStandIn extends IHmctAccountService.Stub {
    /** The login name the account app signs in (a phone number). */
    public static volatile String loginName = "13800000000";
    /** The password the user gave the account app for that account. */
    public static volatile String password = "pass2468";
    private static volatile boolean signedIn;

    /** Whether the phone's account app already holds a signed-in account. */
    public static void setSignedIn(boolean on) {
        signedIn = on;
    }

    public static void reset() {
        signedIn = false;
        loginName = "13800000000";
        password = "pass2468";
    }

    @Override
    public void getHmctToken(String appKey, String appSecret, IQueryTokenListener listener) throws RemoteException {
        answer(listener, signedIn);
    }

    @Override
    public void loginAccount(String appKey, String appSecret, IQueryTokenListener listener) throws RemoteException {
        signedIn = !signedIn;
        answer(listener, true);
    }

    /** The account app answers from its own process: on a binder thread, not the caller's. */
    private static void answer(final IQueryTokenListener listener, boolean ok) {
        final TokenInfo info = !ok ? new TokenInfo("1", null) : new TokenInfo("0", signedIn ? reply() : anonymous());
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    listener.onResult(info);
                } catch (RemoteException ignored) {
                    // the app is gone
                }
            }
        }, "Binder:hmct.account");
        t.setDaemon(true);
        t.start();
    }

    private static SignonReplyInfo anonymous() {
        SignonReplyInfo r = new SignonReplyInfo();
        r.setLoginName("");
        r.setToken("an" + java.util.UUID.randomUUID().toString().replace("-", ""));
        r.setTokenCreateTime(System.currentTimeMillis() / 1000);
        r.setTokenExpireTime(CloudStandIn.TOKEN_LIFE);
        return r;
    }

    private static SignonReplyInfo reply() {
        CloudStandIn.Customer c = CloudStandIn.signOn(loginName);
        synchronized (CloudStandIn.class) {
            if (c.password.isEmpty()) {
                c.password = password;
            }
        }
        return com.zalmevik.hitv.hicloud.service.HiCloudAccountService.fill(new SignonReplyInfo(), c);
    }
}
