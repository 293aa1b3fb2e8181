package com.tencent.ai.tvs.member.status;

import androidx.annotation.NonNull;

import com.tencent.ai.tvs.core.common.TVSCallback3;
import com.tencent.ai.tvs.member.DateUnit;

import java.util.Date;

/**
 * Queries member status of the current account and device status of the current device.
 */
public interface MemberService {

    /**
     * Check member status.
     *
     * @param productID the product id of current device.
     * @param sDevID the devID of current device.
     * @param callback callback when check member status
     */
    void queryMemberStatus(String productID, String sDevID, @NonNull TVSCallback3<Boolean, Date, Date> callback);

    /**
     * Check current deviceID's amount.
     *
     * @param productID the product id of current device.
     * @param sDevID the devID of current device.
     * @param callback callback when check device status
     */
    void queryDeviceStatus(String productID, String sDevID, @NonNull TVSCallback3<Boolean, Integer, DateUnit> callback);
}
