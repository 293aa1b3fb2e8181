/*
 * Builds a cloud WgApiService from the domain and language id in CloudConfigs, and adds the user's
 * token when SignonManager holds sign-on info.
 */
package com.ms.smartsoundbox.cloud;

import com.zalmevik.ms.fly2tv.account.SignonManager;
import com.zalmevik.smarthome.sdk.bean.global.HiSDKInfo;
import com.zalmevik.smarthome.sdk.factory.HiCloudServiceFactory;
import com.zalmevik.smarthome.sdk.service.WgApiService;
import com.ms.smartsoundbox.utils.Logger;

public class CloudUtil {

  public static WgApiService getSmartHomeWGApiService()
  {
    HiSDKInfo hiSDKInfo = new HiSDKInfo();
    hiSDKInfo.setDomainName(CloudConfigs.getDomain());
    hiSDKInfo.setLanguageId(CloudConfigs.LANGUAGE_ID);
    // Without sign-on info, the service is built with no token set.
    if (SignonManager.getInstance().getSingonInfo()!=null){
      String userToken = SignonManager.getInstance().getSingonInfo().getToken();
      Logger.d("CloudUtil", " token set");
      hiSDKInfo.setToken(userToken);
    }
    WgApiService wgApiService = HiCloudServiceFactory.getWgApiService(hiSDKInfo);

    return wgApiService;

  }





}
