// Stand-in for the maker's smart-home SDK reply to a Wi-Fi module's online state ("1" on, "2" off).
package com.zalmevik.smarthome.sdk.bean.wgapi;

import com.zalmevik.smarthome.sdk.bean.global.BaseInfo;

public class WifiStatusReplay extends BaseInfo {
    private String deviceStatus = "2";

    public String getDeviceStatus() { return deviceStatus; }
    public void setDeviceStatus(String deviceStatus) { this.deviceStatus = deviceStatus; }
}
