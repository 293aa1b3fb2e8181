// Stand-in for com.tencent.ai.tvs.base.util.TvsDeviceUtil (Tencent TVS SDK helper).
package com.tencent.ai.tvs.base.util;

public class TvsDeviceUtil {
    /** A TVS product id is "appKey:accessToken"; this gives the app key. */
    public static String getAppKey(String productId) {
        if (productId == null) {
            return null;
        }
        int i = productId.indexOf(':');
        return i < 0 ? productId : productId.substring(0, i);
    }
}
