package com.tencent.ai.tvs.member;

import com.tencent.ai.tvs.core.common.SafeCallback3;
import com.tencent.ai.tvs.core.common.TVSCallback3;
import com.tencent.ai.tvs.member.status.MemberService;
import com.tencent.ai.tvs.member.status.MemberServiceImpl;

import java.util.Date;

/**
 * The entrance for developers to use TVS Member service.
 */
public final class TVSMember {
    private static class ServiceHolder {
        private static MemberService createService() {
            return new MemberServiceImpl();
        }
    }

    /**
     * Created once, when the class is initialized. Every static call below shares this single
     * service instance.
     */
    private static final MemberService service = ServiceHolder.createService();

    /**
     * Not instantiable; use the static methods.
     */
    private TVSMember() {}

    /**
     * Get member status of current device.
     *
     * @param productID the product id of current device.
     * @param sDevID the devID of current device.
     * @param callback The callback object to listen to the result
     */
    public static void getDeviceStatus(String productID, String sDevID,
                                       TVSCallback3<Boolean, Integer, DateUnit> callback) {
        // The service receives the wrapper, never the caller's callback object.
        service.queryDeviceStatus(productID, sDevID, new SafeCallback3<>(callback));
    }

    /**
     * Get product status of current account.
     *
     * @param productID the product id of current device.
     * @param sDevID the devID of current device.
     * @param callback The callback object to listen to the result
     */
    public static void getMemberStatus(String productID, String sDevID,
                                       TVSCallback3<Boolean, Date, Date> callback) {
        // Same wrapping as for the device status query.
        service.queryMemberStatus(productID, sDevID, new SafeCallback3<>(callback));
    }
}
