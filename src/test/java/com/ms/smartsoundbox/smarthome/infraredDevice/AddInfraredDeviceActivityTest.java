/*
 * Drives adding an infrared air conditioner through the older flow. The speaker version is set to
 * 101000, and the smart-home tab's add-infrared entry must start a screen with FRAGMENT_ID 1. On
 * AddInfraredDeviceActivity the first of four types is picked and named, and the next screen must
 * be DeviceDetailActivity carrying that type's mWiFiFid and the name. The first test also resumes
 * the tab and expects the device listed there. The second presses back right after the rename tap
 * and still expects the detail page, with the add page finishing.
 */
package com.ms.smartsoundbox.smarthome.infraredDevice;

import static com.ms.smartsoundbox.AppStart.await;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.ms.smartsoundbox.R;
import com.ms.smartsoundbox.homepage.HomaPageActivity;
import com.ms.smartsoundbox.smarthome.DeviceDetailActivity;
import com.ms.smartsoundbox.smarthome.aiotDevice.SmartHomeAiotFragmentTest;
import com.ms.smartsoundbox.AppStart;
import com.ms.smartsoundbox.StartApp;
import com.zalmevik.smarthome.sdk.SpeakerStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * Legacy IR flow, from the tab for a speaker below ver_migu_kukong: AC type list, name it,
 * bind it to the speaker's home, open its detail; back on the tab it is listed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartApp.class)
public class AddInfraredDeviceActivityTest {

    @Test
    public void namedAirConditionerIsBoundAndListed() throws Exception {
        SpeakerStandIn.get().setVersion(101000);     // firmware older than ver_migu_kukong
        AppStart.signIn();
        AppStart.bindSpeaker();
        ActivityController<HomaPageActivity> tab = SmartHomeAiotFragmentTest.openTab();
        tab.get().findViewById(R.id.layout_add_infradevice).performClick();
        // nextScreen waits up to 5 s for the intent the tab started; AppStart.open then turns it
        // into the activity instance the test drives.
        Intent start = AppStart.nextScreen(5000);
        assertEquals(1, start.getIntExtra("FRAGMENT_ID", 0));
        AddInfraredDeviceActivity activity = AppStart.open(start);
        // The tab is paused while the add page is in front and is resumed only at the end, before
        // the listing is checked.
        tab.pause();
        // mDeviceList is filled after the page opens; four entries are expected, and entry 0 is
        // the one picked and bound below.
        assertTrue("AC types", await(() -> activity.mDeviceList != null && activity.mDeviceList.size() == 4, 10000));

        ListView list = activity.findViewById(R.id.device_lists);
        // Position 0 picks the first type; the view and id arguments are not needed for the click
        // to select by position.
        list.performItemClick(null, 0, 0);
        assertTrue("rename page", await(() -> activity.findViewById(R.id.edt_name) != null, 10000));
        ((EditText) activity.findViewById(R.id.edt_name)).setText("客厅空调");
        activity.findViewById(R.id.rename_device).performClick();

        Intent detail = AppStart.nextScreen(10000);
        assertEquals(DeviceDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail intent must carry the wifi id of mDeviceList.get(0), showing that the bound
        // entry is the one clicked.
        assertEquals(activity.mDeviceList.get(0).mWiFiFid, detail.getStringExtra("WIFIID"));
        assertEquals("客厅空调", detail.getStringExtra("DEVICENAME"));
        tab.resume();
        assertTrue("listed", await(() -> SmartHomeAiotFragmentTest.showsDevice(tab.get().getWindow().getDecorView(), "客厅空调"), 15000));
    }

    @Test
    public void backWhileBindingStillOpensTheDetail() throws Exception {
        SpeakerStandIn.get().setVersion(101000);
        AppStart.signIn();
        AppStart.bindSpeaker();
        ActivityController<HomaPageActivity> tab = SmartHomeAiotFragmentTest.openTab();
        tab.get().findViewById(R.id.layout_add_infradevice).performClick();
        AddInfraredDeviceActivity activity = AppStart.open(AppStart.nextScreen(5000));
        tab.pause();
        assertTrue("AC types", await(() -> activity.mDeviceList != null && activity.mDeviceList.size() == 4, 10000));
        ((ListView) activity.findViewById(R.id.device_lists)).performItemClick(null, 0, 0);
        assertTrue("rename page", await(() -> activity.findViewById(R.id.edt_name) != null, 10000));
        ((EditText) activity.findViewById(R.id.edt_name)).setText("客厅空调");
        activity.findViewById(R.id.rename_device).performClick();
        activity.onBackPressed();                    // the rename page is gone before the binding answers

        Intent detail = AppStart.nextScreen(10000);
        assertEquals(DeviceDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("客厅空调", detail.getStringExtra("DEVICENAME"));
        // The add page must still finish once the bind answers, even though back was pressed
        // before that answer.
        assertTrue(activity.isFinishing());
    }
}
