package com.ms.smartsoundbox;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.hmct.account.aidl.HmctAccountStandIn;
import com.hmct.cloud.sdk.CloudStandIn;
import com.zalmevik.hiphone.webappbase.BaseAppManage;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app as the phone starts it: the stand-in account app is installed (its AIDL service bound
 * by LoginUtils), and the stand-in cloud starts empty.
 */
public class StartApp extends SmartBoxApplication {
    @Override
    public void onCreate() {
        // a new process: no account state kept from an earlier start in this JVM
        BaseAppManage.appManage = null;
        CloudStandIn.reset();
        HmctAccountStandIn.reset();
        PackageInfo info = new PackageInfo();
        info.packageName = "com.hmct.account";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = "com.hmct.account";
        shadowOf(getPackageManager()).installPackage(info);
        shadowOf(this).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.hmct.account.AIDL_HMCT_ACCOUNT").setPackage("com.hmct.account"),
                new ComponentName("com.hmct.account", "com.hmct.account.AccountService"),
                new HmctAccountStandIn());
        super.onCreate();
    }
}
