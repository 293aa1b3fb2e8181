/*
 * Checks a room change for a platform device. SmartHomeMgrJhk discovers the devices of platform
 * 2001, and DeviceChangeInfoActivity opens in its room mode for device lamp-2001. The third room
 * row is tapped, and the test waits for the page to finish. It then reads the lamp again from the
 * manager's device list to compare its room name.
 */
package com.ms.smartsoundbox.smarthome.aiotDevice;

import static com.ms.smartsoundbox.AppStart.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.ms.smartsoundbox.AppStart;
import com.ms.smartsoundbox.R;
import com.ms.smartsoundbox.StartApp;
import com.ms.smartsoundbox.cloud.aiotmgr.AiotDataModel.AiotDevice;
import com.ms.smartsoundbox.smarthome.aiotjhk.SmartHomeMgrJhk;
import com.ms.smartsoundbox.smarthome.aiotjhk.reply.data.Devices;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A platform device is moved to another room from its change-info page. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartApp.class)
public class DeviceChangeInfoActivityTest {

    /**
     * Scans the manager's current device list on each call, so a call after the save returns the
     * updated entry; returns null when no device has id lamp-2001.
     */
    private static Devices lamp(SmartHomeMgrJhk jhk) {
        for (Devices d : jhk.getDeviceList()) if ("lamp-2001".equals(d.id)) return d;
        return null;
    }

    @Test
    public void pickedRoomIsSavedInTheCloud() throws Exception {
        AppStart.signIn();
        AppStart.bindSpeaker();
        SmartHomeMgrJhk jhk = SmartHomeMgrJhk.getInstance(AppStart.app());
        assertTrue(jhk.thirdPlatformDiscovery("2001"));
        assertEquals(3, jhk.getRoomList().size());   // the smart-home tab caches the rooms
        Intent intent = new Intent(AppStart.app(), DeviceChangeInfoActivity.class)
                .putExtra("which", "room").putExtra("AIOTDEVICE", new AiotDevice(lamp(jhk)));
        DeviceChangeInfoActivity activity = Robolectric.buildActivity(DeviceChangeInfoActivity.class, intent).setup().get();

        // The list may fill after setup returns, so the test polls until the RecyclerView exists
        // and its adapter holds three rows, matching the three cached rooms.
        assertTrue("rooms listed", await(() -> activity.findViewById(R.id.rv_list) != null
                && ((RecyclerView) activity.findViewById(R.id.rv_list)).getAdapter().getItemCount() == 3, 10000));
        RecyclerView rooms = activity.findViewById(R.id.rv_list);
        // Measuring and laying out at 1080 by 1920 makes the RecyclerView create its row views,
        // which findViewHolderForAdapterPosition(2) needs to return a holder.
        rooms.measure(0, 0);
        rooms.layout(0, 0, 1080, 1920);
        rooms.findViewHolderForAdapterPosition(2).itemView.performClick();   // 厨房

        assertTrue("saved", await(activity::isFinishing, 10000));
        assertEquals("厨房", lamp(jhk).room.name);
    }
}
