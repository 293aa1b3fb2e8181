// Stand-in for the maker's smart-home SDK reply DeviceStatusReply.
package com.zalmevik.smarthome.sdk.bean.wgapi;

import com.zalmevik.smarthome.sdk.bean.global.BaseInfo;

import java.util.ArrayList;
import java.util.List;

public class DeviceStatusReply extends BaseInfo {
    private final List<DeviceStatus> deviceStatusList = new ArrayList<>();

    public List<DeviceStatus> getDeviceStatusList() { return deviceStatusList; }
}
