package com.ms.smartsoundbox;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.hmct.account.aidl.HmctAccountStandIn;
import com.hmct.cloud.sdk.CloudStandIn;
import com.ms.smartsoundbox.smarthome.aiotjhk.SmartHomeMgrJhk;
import com.ms.smartsoundbox.cloud.SmartHomeMgrJhl;
import com.ms.smartsoundbox.cloud.aiotmgr.AiotMgr;
import com.zalmevik.hiphone.webappbase.BaseAppManage;
import com.zalmevik.hiphone.webappbase.login.LoginStatusManager;
import com.zalmevik.hiphone.webappbase.login.LoginUtils;
import com.zalmevik.ms.fly2tv.account.SignonManager;

import org.robolectric.shadows.ShadowNetworkInfo;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app as the phone starts it: the stand-in account app is installed (its AIDL service bound
 * by LoginUtils), the phone is on Wi-Fi, and the stand-in cloud starts empty.
 */
public class StartApp extends SmartBoxApplication {
    @Override
    public void onCreate() {
        // a new process: no account state kept from an earlier start in this JVM
        if (SmartBoxApplication.getInstance() != null) {
            // the cloud managers keep the context of the first application they see
            clear(SmartHomeMgrJhl.class, SmartHomeMgrJhl.getInstance(null), "mContextRef");
            clear(SmartHomeMgrJhk.class, SmartHomeMgrJhk.getInstance(null), "mContextRef");
            clear(AiotMgr.class, AiotMgr.getInstance(null), "mContextRef");
            AiotMgr.getInstance(null).clearCache();
            SmartHomeMgrJhk.getInstance(null).isJHLAlreadyAuth = false;
            SmartHomeMgrJhl.getInstance(null).release();
            // a new event bus (the last one's main-thread poster may wait on a message the last
            // test's looper dropped) and a BLE helper not holding the last application
            clear(org.greenrobot.eventbus.EventBus.class, null, "defaultInstance");
            clear(com.ms.smartsoundbox.soudboxsetup.ble.SBSetupHelper.class,
                    com.ms.smartsoundbox.soudboxsetup.ble.SBSetupHelper.getInstance(null), "mContextRef");
            // the preferences of this start, not the last one's
            clear(com.ms.smartsoundbox.utils.SharePreferencesUtil.class, null, "mPreferences");
            // and no tap remembered by the quick-tap guard (it would swallow the first tap)
            try {
                java.lang.reflect.Field f = com.ms.smartsoundbox.utils.MultiClickUtils.class.getDeclaredField("sLastClickTime");
                f.setAccessible(true);
                f.setLong(null, 0);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        AppStart.screens.clear();
        BaseAppManage.appManage = null;
        LoginStatusManager.clearListeners();
        if (SignonManager.mHasInit) {
            SignonManager.getInstance().unInit();
        }
        clear(LoginUtils.class, null, "loginUtils");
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
        // the phone is on Wi-Fi (setting up a speaker needs it), and a receiver registered for
        // CONNECTIVITY_ACTION gets the current state at once (a sticky broadcast)
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
        sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        super.onCreate();
    }

    private static void clear(Class<?> cls, Object owner, String field) {
        try {
            java.lang.reflect.Field f = cls.getDeclaredField(field);
            f.setAccessible(true);
            f.set(owner, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
