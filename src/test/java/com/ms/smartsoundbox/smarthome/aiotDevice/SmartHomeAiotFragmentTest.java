package com.ms.smartsoundbox.smarthome.aiotDevice;

import static com.ms.smartsoundbox.AppStart.await;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentTabHost;

import com.ms.smartsoundbox.AppStart;
import com.ms.smartsoundbox.R;
import com.ms.smartsoundbox.StartApp;
import com.ms.smartsoundbox.homepage.HomaPageActivity;
import com.ms.smartsoundbox.smarthome.aiotjhk.SmartHomeMgrJhk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** J30: the smart-home tab lists the account's platform devices in its room pages, also after a tab switch. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartApp.class)
public class SmartHomeAiotFragmentTest {

    private static boolean showsDevice(View v, String name) {
        if (v.getId() == R.id.bd_device_name && v.isShown() && name.equals(((TextView) v).getText().toString())) return true;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (showsDevice(((ViewGroup) v).getChildAt(i), name)) return true;
        return false;
    }

    @Test
    public void tabShowsLinkedPlatformDevice() throws Exception {
        AppStart.signIn();
        AppStart.bindSpeaker();
        assertTrue(SmartHomeMgrJhk.getInstance(AppStart.app()).thirdPlatformDiscovery("2001"));
        HomaPageActivity home = Robolectric.buildActivity(HomaPageActivity.class).setup().get();
        FragmentTabHost host = home.findViewById(android.R.id.tabhost);
        assertTrue(await(() -> host.getTabWidget() != null && host.getTabWidget().getTabCount() == 4, 10000));
        host.getTabWidget().getChildTabViewAt(2).performClick();
        assertTrue("device listed", await(() -> showsDevice(home.getWindow().getDecorView(), "台灯"), 15000));
        host.getTabWidget().getChildTabViewAt(0).performClick();   // 音乐, then back: a new view
        assertTrue(await(() -> !showsDevice(home.getWindow().getDecorView(), "台灯"), 5000));
        host.getTabWidget().getChildTabViewAt(2).performClick();
        assertTrue("listed again", await(() -> showsDevice(home.getWindow().getDecorView(), "台灯"), 15000));
    }
}
