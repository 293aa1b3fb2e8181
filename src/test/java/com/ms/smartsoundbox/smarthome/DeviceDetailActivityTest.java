/*
 * Binds an infrared device to the speaker's current home through SmartHomeMgrJhl. It then opens
 * DeviceDetailActivity on that device with the extras the page reads, taps delete and confirms in
 * the dialog. Finally it checks that the page finishes and that the cloud's device list for the
 * home no longer holds the device's wifiId. inHome runs before and after the deletion, so the test
 * proves the device was present and then gone.
 */
package com.ms.smartsoundbox.smarthome;

import static com.ms.smartsoundbox.AppStart.await;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.ms.smartsoundbox.AppStart;
import com.ms.smartsoundbox.R;
import com.ms.smartsoundbox.StartApp;
import com.ms.smartsoundbox.cloud.CloudUtil;
import com.ms.smartsoundbox.cloud.SmartHomeMgrJhl;
import com.ms.smartsoundbox.cloud.aiotmgr.AiotDataModel.AiotDevice;
import com.zalmevik.smarthome.sdk.bean.wgapi.Device;
import com.zalmevik.smarthome.sdk.bean.wgapi.Home;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** A home device's detail page deletes the device after the user confirms. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartApp.class)
public class DeviceDetailActivityTest {

    /**
     * Asks the cloud service afresh on each call for the home's bound devices and matches by
     * calling equals on the given id. A device whose wifiId is null never matches, and an empty
     * list gives false.
     */
    private static boolean inHome(Home home, String wifiId) {
        for (Device d : CloudUtil.getSmartHomeWGApiService().getBindedHomeDeviceList(home.getHomeId()).getDeviceList())
            if (wifiId.equals(d.getWifiId())) return true;
        return false;
    }

    @Test
    public void confirmedDeleteUnbindsTheDeviceAndCloses() throws Exception {
        // Sign-in and speaker binding come before getCurrentSoundBoxHome, in the order the later
        // steps use them.
        AppStart.signIn();
        AppStart.bindSpeaker();
        SmartHomeMgrJhl mgr = SmartHomeMgrJhl.getInstance(AppStart.app());
        Home home = mgr.getCurrentSoundBoxHome();
        String wifiId = "86100c00fffeff000000fffe0001";
        // Both asserts guard the precondition: without a successful bind, the final absence check
        // would pass without proving anything.
        assertTrue(mgr.bindInfraedDevice(home, wifiId, "infraredac0001", "客厅空调"));
        assertTrue(inHome(home, wifiId));

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeviceDetailActivity.class)
                .putExtra("DEVICE_FROM", AiotDevice.FROM.JHL).putExtra("HOMEID", home.getHomeId())
                .putExtra("DEVICENAME", "客厅空调").putExtra("WIFIID", wifiId).putExtra("TYPE_CODE", "00d");
        DeviceDetailActivity activity = Robolectric.buildActivity(DeviceDetailActivity.class, intent).setup().get();
        activity.findViewById(R.id.btn_del_dev).performClick();
        // The latest dialog is the confirmation opened by the delete tap, and clicking its right
        // button confirms the deletion.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_right).performClick();

        // The page may close some time after the click, so isFinishing is polled for up to 10 s
        // rather than read at once.
        assertTrue("page closed", await(activity::isFinishing, 10000));
        assertTrue(!inHome(home, wifiId));
    }
}
