// Stand-in for the maker's cloud SDK device-id helper: a stable id for this phone.
package com.hmct.cloud.sdk.utils;

import android.content.Context;
import android.provider.Settings;

public class DeviceConfig {
    public static String getPhoneDeviceId(Context context) {
        String id = null;
        try {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception ignored) {
        }
        return "86101c" + (id == null || id.isEmpty() ? "0000000000phone" : id);
    }
}
