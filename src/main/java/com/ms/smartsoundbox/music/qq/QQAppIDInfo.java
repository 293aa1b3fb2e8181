package com.ms.smartsoundbox.music.qq;

import android.content.Context;
import android.content.pm.PackageManager;

import com.ms.smartsoundbox.music.QQAccountManager;
import com.tencent.ai.tvs.core.common.TVSDevice;

import java.nio.charset.Charset;
import java.util.UUID;

/**
 * TVS identity of the bound speaker: its device descriptor, GUID and QUA string.
 */
public class QQAppIDInfo {
    public static final String PRODUCT_ID = "YOUR_APP_KEY:YOUR_ACCESS_TOKEN";
    /**
     * The device TVS reported for this DSN; null until looked up (and after logout).
     */
    public static TVSDevice mDevice;

    public static TVSDevice getDevice(Context context) {
        if (mDevice != null) {
            return mDevice;
        }
        String dsn = QQAccountManager.getInstance(context).getDSN();
        TVSDevice device = new TVSDevice();
        device.dsn = dsn;
        device.productID = PRODUCT_ID;
        device.deviceOEM = "Hisense";
        device.deviceType = "SPEAKER";
        device.guid = getGuid(dsn);
        return device;
    }

    public static String getGuid(String dsn) {
        if (dsn == null) {
            return "";
        }
        return UUID.nameUUIDFromBytes(dsn.getBytes(Charset.forName("UTF-8"))).toString().replace("-", "");
    }

    public static String getQua(Context context) {
        String version = "1.0.0";
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // keeps the default version
        }
        return "QV=3&PL=ADR&PR=SPEAKER&VE=GA&VN=" + version + "&PP=" + context.getPackageName() + "&DE=SPEAKER";
    }
}
