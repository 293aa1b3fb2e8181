package com.zalmevik.hitv.hicloud.util;

import android.content.Context;

/**
 * The same device id as the cloud SDK's DeviceConfig.
 */
public class DeviceConfig extends com.hmct.cloud.sdk.utils.DeviceConfig {
	public static String getDeviceId(Context context) {
		return getPhoneDeviceId(context);
	}
}
