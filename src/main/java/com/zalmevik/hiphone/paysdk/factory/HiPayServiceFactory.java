/*
 * Builds a new pay service client for the given info on every call; nothing is cached or shared.
 */
package com.zalmevik.hiphone.paysdk.factory;

import com.zalmevik.hiphone.paysdk.HiPayInfo;
import com.zalmevik.hiphone.paysdk.service.HisensePayService;

/** Creates the pay service client. */
public class HiPayServiceFactory {
    public static HisensePayService getHisensePayService(HiPayInfo info) {
        return new HisensePayService(info);
    }
}
