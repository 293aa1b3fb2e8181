/*
 * Static queries on the phone's Wi-Fi: whether the radio is on, whether a Wi-Fi network is
 * connected, and the SSID it is joined to.
 */
package com.ms.smartsoundbox.soudboxsetup.softap;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

/**
 * The phone's Wi-Fi state, for the SoftAP set-up that joins the speaker's hotspot.
 */
public class Env {

    private static WifiManager wifi(Context context) {
        // Application context, so any Context passed in reaches the same system service.
        return (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public static boolean isWifiEnable(Context context) {
        WifiManager manager = wifi(context);
        // False when the Wi-Fi service is unavailable.
        return manager != null && manager.isWifiEnabled();
    }

    public static boolean isWifiConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return info != null && info.isConnected();
    }

    /** SSID of the joined network without the quotes Android adds, "" when none. */
    public static String getConnectingSSID(Context context) {
        WifiManager manager = wifi(context);
        android.net.wifi.WifiInfo info = manager == null ? null : manager.getConnectionInfo();
        String ssid = info == null || info.getSSID() == null ? "" : info.getSSID();
        // The length check keeps a lone quote from being cut: "Home" in quotes becomes Home, while
        // a single quote character stays as it is.
        if (ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }
}
