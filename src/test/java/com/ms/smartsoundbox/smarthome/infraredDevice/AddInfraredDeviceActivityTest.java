package com.ms.smartsoundbox.smarthome.infraredDevice;

import static com.ms.smartsoundbox.AppStart.await;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.ms.smartsoundbox.R;
import com.ms.smartsoundbox.smarthome.DeviceDetailActivity;
import com.ms.smartsoundbox.AppStart;
import com.ms.smartsoundbox.StartApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

/** J34: legacy IR flow: AC type list, name it, bind it to the speaker's home, open its detail. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartApp.class)
public class AddInfraredDeviceActivityTest {

    @Test
    public void namedAirConditionerIsBoundAndDetailOpens() throws Exception {
        AppStart.signIn();
        AppStart.bindSpeaker();
        Intent start = new Intent(RuntimeEnvironment.getApplication(), AddInfraredDeviceActivity.class).putExtra("FRAGMENT_ID", 1);
        AddInfraredDeviceActivity activity = Robolectric.buildActivity(AddInfraredDeviceActivity.class, start).setup().get();
        assertTrue("AC types", await(() -> activity.mDeviceList != null && activity.mDeviceList.size() == 4, 10000));

        ListView list = activity.findViewById(R.id.device_lists);
        list.performItemClick(null, 0, 0);
        assertTrue("rename page", await(() -> activity.findViewById(R.id.edt_name) != null, 10000));
        ((EditText) activity.findViewById(R.id.edt_name)).setText("客厅空调");
        activity.findViewById(R.id.rename_device).performClick();

        assertTrue("detail opened", await(() -> shadowOf(activity).peekNextStartedActivity() != null, 10000));
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(DeviceDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(activity.mDeviceList.get(0).mWiFiFid, detail.getStringExtra("WIFIID"));
        assertEquals("客厅空调", detail.getStringExtra("DEVICENAME"));
    }
}
