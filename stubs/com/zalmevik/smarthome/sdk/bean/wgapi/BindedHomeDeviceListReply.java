// Stand-in for the maker's smart-home SDK reply BindedHomeDeviceListReply.
package com.zalmevik.smarthome.sdk.bean.wgapi;

import com.zalmevik.smarthome.sdk.bean.global.BaseInfo;

import java.util.ArrayList;
import java.util.List;

public class BindedHomeDeviceListReply extends BaseInfo {
    private final List<Device> deviceList = new ArrayList<>();

    public List<Device> getDeviceList() { return deviceList; }
}
