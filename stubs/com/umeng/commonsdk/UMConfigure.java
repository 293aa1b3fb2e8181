// Stand-in for com.umeng.commonsdk.UMConfigure (Umeng statistics SDK): the served umsdk common AAR's
// classes fail JVM bytecode verification, so on the host the SDK is set up to report nowhere.
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;

    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
    }
}
