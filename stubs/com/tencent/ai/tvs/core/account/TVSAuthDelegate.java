// Stand-in for com.tencent.ai.tvs.core.account.TVSAuthDelegate (Tencent TVS SDK): the app's hook that hands its
// account to TVS; by default the account TVS signed in itself.
package com.tencent.ai.tvs.core.account;

import com.tencent.ai.tvs.core.common.TVSCallback;

public abstract class TVSAuthDelegate {
    public TVSAccountInfo getAccountInfo() {
        return AccountInfoManager.getInstance().getAccountInfo();
    }

    public abstract TVSUserInfo getUserInfo();

    public abstract void tvsSetPhoneNumber(String phoneNumber);

    public abstract void tvsWXTokenRefresh(TVSCallback callback);

    public abstract void tvsWXLogin(TVSCallback callback);

    public abstract void tvsQQOpenLogin(TVSCallback callback);

    public abstract void tvsLogout();
}
