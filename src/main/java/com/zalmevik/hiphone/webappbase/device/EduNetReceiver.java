package com.zalmevik.hiphone.webappbase.device;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zalmevik.hiphone.webappbase.BaseAppManage;

/** Starts a TV search when Wi-Fi comes up and no TV is current. */
public class EduNetReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (BaseAppManage.getCurrentDevice() == null && EduDeviceUtil.isWifiConnect(context)) {
            EduDeviceUtil.startFindDeviceList();
        }
    }
}
