// Stand-in for the maker's smart-home SDK device bean (a device bound into a home).
package com.zalmevik.smarthome.sdk.bean.wgapi;

import java.io.Serializable;

public class Device implements Serializable {
    private String deviceId;
    private String wifiId;
    private String deviceTypeCode;
    private String deviceSubTypeCode;
    private String deviceName;
    private String deviceNickName;
    private String deviceTypeName;
    private String roomName;

    public Device() {
    }

    public Device(String deviceId, String wifiId, String deviceTypeCode, String deviceSubTypeCode,
                  String deviceName, String deviceTypeName) {
        this.deviceId = deviceId;
        this.wifiId = wifiId;
        this.deviceTypeCode = deviceTypeCode;
        this.deviceSubTypeCode = deviceSubTypeCode;
        this.deviceName = deviceName;
        this.deviceNickName = deviceName;
        this.deviceTypeName = deviceTypeName;
        this.roomName = "";
    }

    public String getDeviceId() { return deviceId; }
    public String getWifiId() { return wifiId; }
    public String getDeviceTypeCode() { return deviceTypeCode; }
    public String getDeviceSubTypeCode() { return deviceSubTypeCode; }
    public String getDeviceName() { return deviceName; }
    public String getDeviceNickName() { return deviceNickName; }
    public void setDeviceNickName(String deviceNickName) { this.deviceNickName = deviceNickName; }
    public String getDeviceTypeName() { return deviceTypeName; }
    public String getRoomName() { return roomName; }
    public void setRoomName(String roomName) { this.roomName = roomName; }

    /** A copy, so replies never share the cloud's own record. */
    public Device copy() {
        Device d = new Device(deviceId, wifiId, deviceTypeCode, deviceSubTypeCode, deviceName, deviceTypeName);
        d.deviceNickName = deviceNickName;
        d.roomName = roomName;
        return d;
    }
}
