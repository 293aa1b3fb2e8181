// Stand-in for the maker's smart-home SDK device status bean (Base64 of {"retState": "..."}).
package com.zalmevik.smarthome.sdk.bean.wgapi;

public class DeviceStatus {
    private final String deviceStatus;

    public DeviceStatus(String deviceStatus) {
        this.deviceStatus = deviceStatus;
    }

    public String getDeviceStatus() { return deviceStatus; }
}
