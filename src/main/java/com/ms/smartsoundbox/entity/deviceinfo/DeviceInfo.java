package com.ms.smartsoundbox.entity.deviceinfo;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One entry of the "DeviceInfo" cloud record: a speaker's Wi-Fi id and its MAC address.
 */
public class DeviceInfo implements Serializable {
    @SerializedName("deviceid")
    public String deviceid;
    @SerializedName("mac")
    public String mac;

    public String getDeviceid() {
        return deviceid;
    }

    public DeviceInfo setDeviceid(String deviceid) {
        this.deviceid = deviceid;
        return this;
    }

    public String getMac() {
        return mac;
    }

    public DeviceInfo setMac(String mac) {
        this.mac = mac;
        return this;
    }
}
