// Stand-in for com.tencent.ai.tvs.LoginProxy (Tencent TVS/DingDang sign-in and device binding, not served).
// Signs in whoever asks (QQ or WeChat) with a fresh account and tokens, and keeps the TVS cloud's device
// bindings in memory: a speaker (by DSN) is bound to at most one account. Results arrive on the main thread.
package com.tencent.ai.tvs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.tencent.ai.tvs.core.account.AccountInfoManager;
import com.tencent.ai.tvs.core.account.TVSAccountInfo;
import com.tencent.ai.tvs.core.account.TVSAuthDelegate;
import com.tencent.ai.tvs.core.account.TVSUserInfo;
import com.tencent.ai.tvs.core.account.UserInfoManager;
import com.tencent.ai.tvs.core.common.TVSCallback;
import com.tencent.ai.tvs.core.common.TVSCallback1;
import com.tencent.ai.tvs.core.common.TVSDevice;
import com.tencent.ai.tvs.core.common.TVSDeviceBindType;
import com.tencent.ai.tvs.env.ELoginEnv;
import com.tencent.ai.tvs.env.ELoginPlatform;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class LoginProxy {
    /** Request code of the QQ sign-in screen's result. */
    public static final int QQ_REQUEST_CODE = 11101;
    public static final int ERR_NOT_LOGIN = -233004;
    public static final int ERR_BAD_DEVICE = -233010;
    public static final int ERR_NOT_BOUND = -233011;

    private static final LoginProxy INSTANCE = new LoginProxy();
    private final Handler main = new Handler(Looper.getMainLooper());
    /** The TVS cloud's bindings: DSN to device with its account. */
    private final Map<String, TVSDevice> bindings = new HashMap<>();
    private Context context;
    private String wxAppId;
    private String qqAppId;
    private TVSAuthDelegate authDelegate;

    public static LoginProxy getInstance() {
        return INSTANCE;
    }

    public void registerApp(Context context, String wxAppId, String qqAppId, TVSAuthDelegate delegate) {
        this.context = context.getApplicationContext();
        this.wxAppId = wxAppId;
        this.qqAppId = qqAppId;
        this.authDelegate = delegate;
    }

    /** The registered delegate, or the SDK's own one (the account TVS signed in) before registerApp. */
    public TVSAuthDelegate getAuthDelegate() {
        if (authDelegate == null) {
            return new TVSAuthDelegate() {
                public TVSUserInfo getUserInfo() {
                    return null;
                }

                public void tvsSetPhoneNumber(String phoneNumber) {
                }

                public void tvsWXTokenRefresh(TVSCallback callback) {
                }

                public void tvsWXLogin(TVSCallback callback) {
                }

                public void tvsQQOpenLogin(TVSCallback callback) {
                }

                public void tvsLogout() {
                }
            };
        }
        return authDelegate;
    }

    public ELoginEnv getEnv() {
        return ELoginEnv.FORMAL;
    }

    public Context getContext() {
        return context;
    }

    public boolean isWXAppInstalled() {
        try {
            context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
            return true;
        } catch (PackageManager.NameNotFoundException | NullPointerException e) {
            return false;
        }
    }

    public boolean isWXAppSupportAPI() {
        return isWXAppInstalled();
    }

    /** Signs in a new account of the platform at once and reports success. */
    public void tvsLogin(ELoginPlatform platform, Activity activity, final TVSCallback callback) {
        String openId = UUID.randomUUID().toString().replace("-", "").toUpperCase();
        TVSAccountInfo info = new TVSAccountInfo();
        info.setPlatform(platform);
        info.setAppId(platform == ELoginPlatform.WX ? wxAppId : qqAppId);
        info.setOpenID(openId);
        info.setAccessToken(UUID.randomUUID().toString().replace("-", ""));
        info.setTvsID(UUID.randomUUID().toString().replace("-", ""));
        AccountInfoManager.getInstance().setAccount(info, UUID.randomUUID().toString().replace("-", ""),
                platform == ELoginPlatform.WX ? "U" + openId : null,
                System.currentTimeMillis() / 1000 + 90 * 24 * 3600, "all");
        TVSUserInfo user = new TVSUserInfo();
        user.nickname = (platform == ELoginPlatform.WX ? "微信用户" : "QQ用户") + openId.substring(0, 6);
        UserInfoManager.getInstance().setUserInfo(user);
        post(callback, 0);
    }

    /** The QQ sign-in screen's result: handled when it answers a QQ sign-in that has completed. */
    public boolean handleQQOpenIntent(int requestCode, int resultCode, Intent data) {
        return requestCode == QQ_REQUEST_CODE
                && AccountInfoManager.getInstance().getPlatformType() == ELoginPlatform.QQOpen;
    }

    public void logout() {
        AccountInfoManager.getInstance().setAccount(null, null, null, 0, null);
        UserInfoManager.getInstance().setUserInfo(null);
    }

    /** Succeeds while an account is signed in. */
    public void tvsTokenVerify(TVSCallback callback) {
        post(callback, signedIn() ? 0 : ERR_NOT_LOGIN);
    }

    /** Binds the speaker to the signed-in account, replacing any earlier binding of it. */
    public void bindPushDevice(TVSDevice device, TVSCallback callback) {
        if (!signedIn()) {
            post(callback, ERR_NOT_LOGIN);
            return;
        }
        if (device == null || device.dsn == null || device.dsn.isEmpty()) {
            post(callback, ERR_BAD_DEVICE);
            return;
        }
        TVSDevice bound = new TVSDevice();
        bound.dsn = device.dsn;
        bound.productID = device.productID;
        bound.deviceOEM = device.deviceOEM;
        bound.deviceType = device.deviceType;
        bound.guid = device.guid;
        bound.accountInfo = AccountInfoManager.getInstance().getAccountInfo();
        synchronized (bindings) {
            bindings.put(device.dsn, bound);
        }
        post(callback, 0);
    }

    /** Removes the speaker's binding to the signed-in account. */
    public void unbindPushDevice(TVSDevice device, TVSCallback callback) {
        if (!signedIn()) {
            post(callback, ERR_NOT_LOGIN);
            return;
        }
        synchronized (bindings) {
            TVSDevice bound = device == null ? null : bindings.get(device.dsn);
            if (bound == null || !bound.accountInfo.getOpenID().equals(AccountInfoManager.getInstance().getOpenID())) {
                post(callback, ERR_NOT_BOUND);
                return;
            }
            bindings.remove(device.dsn);
        }
        post(callback, 0);
    }

    /** The account the speaker is bound to. */
    public void getBoundAccount(TVSDevice device, final TVSCallback1<TVSAccountInfo> callback) {
        final TVSDevice bound;
        synchronized (bindings) {
            bound = device == null ? null : bindings.get(device.dsn);
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                if (bound == null) {
                    callback.onError(ERR_NOT_BOUND);
                } else {
                    callback.onSuccess(bound.accountInfo);
                }
            }
        });
    }

    /** The bound devices with this DSN (none or one). */
    public void getDeviceInfoListByDSN(TVSDeviceBindType type, String appIdKey, String dsn,
                                       final TVSCallback1<ArrayList<TVSDevice>> callback) {
        final ArrayList<TVSDevice> list = new ArrayList<>();
        synchronized (bindings) {
            if (bindings.containsKey(dsn)) {
                list.add(bindings.get(dsn));
            }
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(list);
            }
        });
    }

    private static boolean signedIn() {
        return AccountInfoManager.getInstance().getPlatformType() != null;
    }

    private void post(final TVSCallback callback, final int code) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (code == 0) {
                    callback.onSuccess();
                } else {
                    callback.onError(code);
                }
            }
        });
    }
}
