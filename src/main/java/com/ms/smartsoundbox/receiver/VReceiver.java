/*
 * Broadcast receiver that reacts to connectivity broadcasts by reading the active network and
 * sorting it into Wi-Fi, mobile or disconnected. Each case writes the process-wide static
 * CURRENT_NET and the application's Wi-Fi flag. On Wi-Fi it also clears the cached device list,
 * then either asks the home page and device-search screens to refresh or, the first time, starts
 * the DLNA service. Registered NetCallBack listeners are told only about Wi-Fi and mobile
 * connections, through netChanged with the matching constant.
 */
package com.ms.smartsoundbox.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zalmevik.ms.fly2tv.Fly2tvApplication;
import com.zalmevik.ms.interfaces.HisenseDeviceManager;
import com.ms.smartsoundbox.homepage.HomaPageActivity;
import com.ms.smartsoundbox.tvcompanion.TVDeviceSearchFragment;
import com.ms.smartsoundbox.utils.Config;
import com.ms.smartsoundbox.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class VReceiver extends BroadcastReceiver {
    private static final String TAG = "VReceiver";

    /**
     * Static and shared by every instance; it starts at 999, which matches none of the three state
     * constants, until the first connectivity broadcast sets it.
     */
    public static int CURRENT_NET = 999;
    public static int NET_DISCONNECT = 0;
    public static int MOBILE_CONNECT = 1;
    public static int WIFI_CONNECT = 2;

    private boolean isDisconnected = false;
    /**
     * Listeners are kept in insertion order and called in that order.
     */
    private List<NetCallBack> callBack = new ArrayList<>();

    public VReceiver() {

    }

    /**
     * Duplicates are skipped through contains, which uses equals, so adding the same listener
     * twice still gives one call per event.
     */
    public void addCallBack(NetCallBack callBack) {
        if (this.callBack == null) {
            this.callBack = new ArrayList<>();
        }
        if (!this.callBack.contains(callBack)) {
            this.callBack.add(callBack);
        }
    }

    /**
     * Returns quietly when the list is empty; otherwise the remove result, false when the listener
     * was not registered, is only logged.
     */
    public void removeCallback(NetCallBack callBack) {
        if (this.callBack == null || this.callBack.size() == 0) {
            return;
        }
        boolean result = this.callBack.remove(callBack);
        Logger.d(TAG, "removeCallback result == " + result);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Logger.d(TAG, action);

        if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            Logger.e(TAG, "receive CONNECTIVITY_ACTION");

            // When the system service is unavailable the broadcast is ignored and no state
            // changes.
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (manager != null) {
                NetworkInfo activeNetworkInfo = manager.getActiveNetworkInfo();
                // A null active network and one that exists but is not connected are both handled
                // as disconnected.
                if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {  //网络已连接
                    if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                        Logger.v(TAG, "NetworkInfo.getType() == TYPE_WIFI");
                        wifiConnected();
                    } else if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                        Logger.v(TAG, "NetworkInfo.getType() == TYPE_MOBILE");
                        mobileConnected();
                    } else {
                        Logger.v(TAG, "NetworkInfo.getType() unknown == " + activeNetworkInfo.getType());
                    }
                } else {
                    Logger.v(TAG, "NET DISCONNECTED");
                    netDisconnected();
                }
            }
        }
    }

    /**
     * Updates only the static state, the application flag and the device-search screen; registered
     * NetCallBack listeners are not called for a disconnect.
     */
    private void netDisconnected() {
        CURRENT_NET = NET_DISCONNECT;
        Fly2tvApplication.setWifiConnect(false);

        if (TVDeviceSearchFragment.mHandler != null) {
            TVDeviceSearchFragment.mHandler.sendEmptyMessage(Config.WIFIDISCONNECT);
        }
    }

    private void wifiConnected() {
        Logger.d("DLNA", "wifiConnected");
        CURRENT_NET = WIFI_CONNECT;
        Fly2tvApplication.setWifiConnect(true);

        // The cached device list is cleared on every Wi-Fi connect, so devices from the previous
        // network are not kept.
        Fly2tvApplication.setDeviceList(null);
        // The DLNA started flag picks the branch: if the service already runs, the screens only
        // refresh; otherwise it is started and the flag is set, so later Wi-Fi events take the
        // refresh branch.
        if (Fly2tvApplication.getDLNA_STARTED()) {
            if (HomaPageActivity.mHandler != null) {
                HomaPageActivity.mHandler.sendEmptyMessage(Config.DLNA_REFRESH_SERVICE);
            }
            if (TVDeviceSearchFragment.mHandler != null) {
                TVDeviceSearchFragment.mHandler.sendEmptyMessage(Config.REFRESHUI);
            }
        } else {
            Logger.d("DLNA", "wifiConnected initDlnaService");
            if (TVDeviceSearchFragment.mHandler != null) {
                TVDeviceSearchFragment.mHandler.sendEmptyMessage(Config.REFRESHUI);
            }
            HisenseDeviceManager.getInstance().initDlnaService("");
            Fly2tvApplication.setDLNA_STARTED(true);
        }

        // Listeners are called after the DLNA step, so they run once the device list has been
        // cleared and the refresh or start has been requested.
        if (callBack != null && callBack.size() > 0) {
            for (NetCallBack back : callBack) {
                if (back != null) {
                    back.netChanged(WIFI_CONNECT);
                }
            }
        }
    }

    /**
     * Marks Wi-Fi as off without touching the DLNA service or the device list, then notifies
     * listeners with MOBILE_CONNECT.
     */
    private void mobileConnected() {
        Logger.d("DLNA", "mobileConnected");
        CURRENT_NET = MOBILE_CONNECT;
        Fly2tvApplication.setWifiConnect(false);

        if (callBack != null && callBack.size() > 0) {
            for (NetCallBack back : callBack) {
                if (back != null) {
                    back.netChanged(MOBILE_CONNECT);
                }
            }
        }
    }

    public interface NetCallBack {
        void netChanged(int currentNet);
    }
}
