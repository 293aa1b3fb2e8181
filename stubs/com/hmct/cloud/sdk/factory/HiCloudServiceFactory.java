// Stand-in for the maker's cloud SDK service factory: hands out the in-process cloud services.
package com.hmct.cloud.sdk.factory;

import com.hmct.cloud.sdk.service.BaspService;
import com.hmct.cloud.sdk.service.HiCloudAccountService;
import com.hmct.cloud.sdk.service.HiVipEcifService;
import com.hmct.cloud.sdk.service.IotService;
import com.hmct.cloud.sdk.service.UniversalService;
import com.hmct.cloud.sdk.service.VIPCloudService;
import com.hmct.cloud.sdk.service.VoiceBoxApiService;

/**
 * Each getter returns one shared instance, and these instances answer from the in-process
 * CloudStandIn memory and catalogue.json; the real SDK services send requests to a cloud server
 * instead.
 */
public class HiCloudServiceFactory {
    private static final HiCloudAccountService ACCOUNT = new HiCloudAccountService();
    private static final VoiceBoxApiService VOICE_BOX = new VoiceBoxApiService();
    private static final HiVipEcifService VIP_ECIF = new HiVipEcifService();
    private static final VIPCloudService VIP = new VIPCloudService();
    private static final BaspService BASP = new BaspService();
    private static final IotService IOT = new IotService();
    private static final UniversalService UNIVERSAL = new UniversalService();

    public static HiCloudAccountService getHiCloudAccountService() {
        return ACCOUNT;
    }

    public static VoiceBoxApiService getVoiceBoxApiService() {
        return VOICE_BOX;
    }

    public static HiVipEcifService getHiVipEcifService() {
        return VIP_ECIF;
    }

    public static VIPCloudService getVIPCloudService() {
        return VIP;
    }

    public static BaspService getBaspService() {
        return BASP;
    }

    public static IotService getIotService() {
        return IOT;
    }

    public static UniversalService getUniversalService() {
        return UNIVERSAL;
    }
}
