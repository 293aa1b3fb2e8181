// Stand-in for the maker's smart-home SDK factory: a home/device cloud client for the given settings.
package com.zalmevik.smarthome.sdk.factory;

import com.zalmevik.smarthome.sdk.bean.global.HiSDKInfo;
import com.zalmevik.smarthome.sdk.service.WgApiService;

public class HiCloudServiceFactory {
    public static WgApiService getWgApiService(HiSDKInfo info) {
        return new WgApiService(info);
    }
}
