package com.zalmevik.hiphone.webappbase.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.zalmevik.hiphone.webappbase.BaseAppManage;
import com.zalmevik.hiphone.webappbase.downloadui.DownloadFragment;
import com.zalmevik.hiphone.webappbase.login.LoginUtils;
import com.zalmevik.hiphone.webappbase.util.UtilTools;
import com.zalmevik.hitv.download.bean.DownloadContext;
import com.zalmevik.hitv.logging.HiLog;

/**
 * The library's app-wide receiver: network changes, finished downloads and the account apps'
 * sign-in changes (a change or new customer signs on again, a logout clears and signs on anew,
 * a new picture reloads the customer info).
 */
public class AccountManagerReceiver extends BroadcastReceiver {
    private static final String TAG = "AccountManagerReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        HiLog.d(TAG, "onReceive " + action);
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
            BaseAppManage.getInstance().setNetworkFlag(UtilTools.isNetworkConnected(context));
            BaseAppManage.sIsWifiConnect = UtilTools.isUseWifi(context);
        } else if (DownloadContext.DOWNLOADFINISHEDBROADCAST.equals(action)) {
            DownloadFragment.sIsNeedRefresh = true;
        } else if ("action.hmct.account.logout".equals(action) || "com.zalmevik.hitv.hicloud.account.LOGOUT".equals(action)) {
            LoginUtils.getInstance().clearSignAndCustomerInfo();
            LoginUtils.getInstance().getSignOnInfo(0);
        } else if ("com.zalmevik.hitv.hicloud.account.UPDATE_PIC".equals(action)) {
            LoginUtils.getInstance().getCustomerInfo();
        } else if (action != null) {
            LoginUtils.getInstance().refreshUserInfo();
        }
    }
}
