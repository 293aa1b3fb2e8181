// Stand-in for the maker's hicloud account SDK factory.
package com.zalmevik.hitv.hicloud.factory;

import com.zalmevik.hitv.hicloud.bean.global.HiSDKInfo;
import com.zalmevik.hitv.hicloud.service.HiCloudAccountService;

public class HiCloudServiceFactory {
    public static HiCloudAccountService getHiCloudAccountService(HiSDKInfo info) {
        return HiCloudAccountService.getService(info);
    }
}
