/*
 * Supplies account details to the TVS SDK from the app's QQ Music login state. getAccountInfo
 * builds a QQOpen account from QQAccountManager when a usable login exists, and otherwise defers
 * to the base TVSAuthDelegate. User info is reported as null, and the phone, WeChat, QQ login and
 * logout callbacks do nothing.
 */
package com.ms.smartsoundbox.music;

import android.content.Context;

import com.ms.smartsoundbox.utils.Logger;
import com.tencent.ai.tvs.core.account.TVSAccountInfo;
import com.tencent.ai.tvs.core.account.TVSAuthDelegate;
import com.tencent.ai.tvs.core.account.TVSUserInfo;
import com.tencent.ai.tvs.core.common.TVSCallback;
import com.tencent.ai.tvs.env.ELoginPlatform;

public class MyAuthDelegate extends TVSAuthDelegate {
    private Context mContext;

    public MyAuthDelegate(Context context) {
        mContext = context;
    }

    /**
     * 此方法在TVS内部调用，APP可以选择将自己账号系统登录后获得账号信息返回给TVS，
     * TVS保存后在调用TVS的服务时会自动将账号信息发给服务器
     */
    @Override
    public TVSAccountInfo getAccountInfo() {

        Logger.d("DEBUG", " get account info: " + QQAccountManager.getInstance(mContext).getIsQQMusicLogined());

        // All three checks must pass: logged in to QQ Music, authorization not expired, and an
        // open id present. Failing any one returns the superclass result instead.
        if (QQAccountManager.getInstance(mContext).getIsQQMusicLogined()
                && !QQAccountManager.getInstance(mContext).getQQMusicAppAuthExpire() && QQAccountManager.getInstance(mContext).getOpenId() != null) {
            TVSAccountInfo accountInfo = new TVSAccountInfo();
            accountInfo.setPlatform(ELoginPlatform.QQOpen);
            accountInfo.setOpenID(QQAccountManager.getInstance(mContext).getOpenId());
            // The app id is a fixed string rather than a value read from the account manager.
            accountInfo.setAppId("YOUR_QQ_APP_ID");
            Logger.d("DEBUG", " account info: " + accountInfo);
            return accountInfo;
        } else {
            TVSAccountInfo accountInfo = super.getAccountInfo();
            Logger.d("DEBUG", " loginf account info: " + accountInfo);
            return accountInfo;
        }

    }

    /**
     * 此方法在TVS内部调用，APP可以选择将自己账号系统登录后获得用户信息返回给TVS，
     * TVS保存后可以在需要个性化服务时使用这些信息
     */
    @Override
    public TVSUserInfo getUserInfo() {
        return null;
    }

    @Override
    public void tvsSetPhoneNumber(String phoneNumber) {

    }

    /**
     * Like the other callback overrides below, this leaves the callback uninvoked.
     */
    @Override
    public void tvsWXTokenRefresh(TVSCallback callback) {

    }

    @Override
    public void tvsWXLogin(TVSCallback callback) {

    }

    @Override
    public void tvsQQOpenLogin(TVSCallback callback) {

    }

    @Override
    public void tvsLogout() {

    }
}
