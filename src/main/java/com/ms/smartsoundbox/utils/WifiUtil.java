/*
 * Wraps Android's WifiManager in static state that every method shares. init must run first,
 * because it stores the application context and the manager that all other methods dereference.
 * Most methods return the shared instance so calls can be chained. The methods switch Wi-Fi on or
 * off, read connection info and scan results, add, enable and disable networks, and keep at most
 * one Wi-Fi lock held at a time.
 */
package com.ms.smartsoundbox.utils;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.List;

public class WifiUtil {
    private static Context mContext;
    private static WifiManager manager;
    private static WifiUtil wifiUtil;
    private static WifiManager.WifiLock wifiLock;
    private WifiUtil() {
    }

    public static WifiUtil init(Context context) {
        // The application context is stored, so the static field does not keep an Activity alive.
        mContext = context.getApplicationContext();
        manager = (WifiManager) mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Each init call refreshes the context and manager, but the instance is created only once.
        if (wifiUtil == null) wifiUtil = new WifiUtil();
        return wifiUtil;
    }

    public WifiUtil openWifi(){
        if(!manager.isWifiEnabled()){
            manager.setWifiEnabled(true);
        }
        return wifiUtil;
    }

    public static WifiUtil closeWifi(){
        if(manager.isWifiEnabled()){
            manager.setWifiEnabled(false);
        }
        return wifiUtil;
    }

    public int getWifiState(){
        return manager.getWifiState();
    }

    public WifiInfo getWifiInfo(){
        // Turns Wi-Fi on if it is off, so getBSSID and getSSID do the same as a side effect.
        openWifi();
        return manager.getConnectionInfo();
    }

    public String getBSSID(){
        return getWifiInfo().getBSSID();
    }

    public String getSSID(){
        // The platform may return the SSID wrapped in double quotes.
        return getWifiInfo().getSSID();
    }

    public List<ScanResult> getWifiUsable(){
        // Returns the results of the last scan; it does not start a new one.
        return manager.getScanResults();
    }

    public List<WifiConfiguration> getWifiConfigured(){
        return manager.getConfiguredNetworks();
    }

    public WifiUtil connectWifi(int index){
        List<WifiConfiguration> list;
        if((list = getWifiConfigured()) != null && !list.isEmpty()){
            // The index refers to the configured list; an index past its end throws
            // IndexOutOfBoundsException, while a null or empty list does nothing.
            manager.enableNetwork(getWifiConfigured().get(index).networkId, true);
        }
        return wifiUtil;
    }

    public WifiUtil addNetWork(WifiConfiguration configuration){
        int wcgID = manager.addNetwork(configuration);
        // Passing true as the second argument tries to connect to this network and disables the
        // other configured networks.
        manager.enableNetwork(wcgID,true);
        return wifiUtil;
    }

    public WifiUtil disconnectWif(int netWorkId){
        // Disabling the stored network first keeps the platform from rejoining it right after the
        // disconnect.
        manager.disableNetwork(netWorkId);
        manager.disconnect();
        return wifiUtil;
    }

    /**
     * Builds a WPA-PSK config with TKIP or CCMP group ciphers and TKIP or CCMP pairwise ciphers, then
     * adds and enables it. pwdType is not read.
     */
    public WifiUtil createConnect(String SSID,String password,int pwdType){
        WifiConfiguration configuration = new WifiConfiguration();
        configuration.allowedAuthAlgorithms.clear();
        configuration.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
        configuration.allowedGroupCiphers.clear();
        configuration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
        configuration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
        configuration.allowedKeyManagement.clear();
        configuration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        configuration.allowedPairwiseCiphers.clear();
        configuration.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
        configuration.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
        configuration.allowedProtocols.clear();
        // WifiConfiguration expects the SSID and passphrase as quoted strings, e.g. MyNet becomes
        // "MyNet".
        configuration.SSID = "\"" + SSID + "\"";
        configuration.preSharedKey = "\"" + password + "\"";
        // Marks the network as hidden, so the platform probes for it even when the SSID is not
        // broadcast.
        configuration.hiddenSSID = true;
        int wcgID = manager.addNetwork(configuration);
        manager.enableNetwork(wcgID, true);
        return wifiUtil;
    }

    public WifiUtil createWifiLock(String tag){
        // Defaults to WIFI_MODE_FULL.
        return createWifiLock(WifiManager.WIFI_MODE_FULL,tag);
    }

    public WifiUtil createWifiLock(int lockMode, String tag){
        // The lock is kept until releaseWifiLock; a lock taken earlier is released first.
        releaseWifiLock();
        wifiLock = manager.createWifiLock(lockMode,tag);
        wifiLock.acquire();
        return wifiUtil;
    }

    public WifiUtil releaseWifiLock(){
        // Only releases a lock that is still held; the field keeps the released lock object.
        if(wifiLock != null && wifiLock.isHeld()){
            wifiLock.release();
        }
        return wifiUtil;
    }



}
