package com.ms.smartsoundbox.smarthome.aiotDevice;

import static com.ms.smartsoundbox.AppStart.await;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentTabHost;
import androidx.recyclerview.widget.RecyclerView;

import com.ms.smartsoundbox.AppStart;
import com.ms.smartsoundbox.R;
import com.ms.smartsoundbox.StartApp;
import com.ms.smartsoundbox.homepage.HomaPageActivity;
import com.ms.smartsoundbox.smarthome.aiotjhk.SmartHomeMgrJhk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.Collections;

/** The smart-home tab lists the account's platform devices in its room pages and shows its banner, also after a tab switch. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartApp.class)
public class SmartHomeAiotFragmentTest {

    /** Whether a device row of this name is on screen. */
    public static boolean showsDevice(View v, String name) {
        if (v.getId() == R.id.bd_device_name && v.isShown() && name.equals(((TextView) v).getText().toString())) return true;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (showsDevice(((ViewGroup) v).getChildAt(i), name)) return true;
        return false;
    }

    private static boolean hasText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return true;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (hasText(((ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }

    /** Taps the row of the list that shows this text. */
    public static void tapRow(RecyclerView rv, String text) throws Exception {
        assertTrue("row " + text, await(() -> {
            rv.measure(0, 0);
            rv.layout(0, 0, 1080, 4000);
            for (int i = 0; i < rv.getChildCount(); i++) if (hasText(rv.getChildAt(i), text)) return true;
            return false;
        }, 10000));
        for (int i = 0; i < rv.getChildCount(); i++) {
            if (hasText(rv.getChildAt(i), text)) {
                rv.getChildAt(i).performClick();
                return;
            }
        }
    }

    /** The home page (as the launcher opens it for a bound speaker) on its smart-home tab. */
    public static ActivityController<HomaPageActivity> openTab() throws Exception {
        ActivityController<HomaPageActivity> c = Robolectric.buildActivity(HomaPageActivity.class).setup();
        FragmentTabHost host = c.get().findViewById(android.R.id.tabhost);
        assertTrue(await(() -> host.getTabWidget() != null && host.getTabWidget().getTabCount() == 4, 10000));
        host.getTabWidget().getChildTabViewAt(2).performClick();
        assertTrue(await(() -> c.get().findViewById(R.id.layout_add_smartdevice) != null, 10000));
        return c;
    }

    @Test
    public void tabShowsLinkedPlatformDevice() throws Exception {
        AppStart.signIn();
        AppStart.bindSpeaker();
        assertTrue(SmartHomeMgrJhk.getInstance(AppStart.app()).thirdPlatformDiscovery("2001"));
        HomaPageActivity home = openTab().get();
        FragmentTabHost host = home.findViewById(android.R.id.tabhost);
        assertTrue("device listed", await(() -> showsDevice(home.getWindow().getDecorView(), "台灯"), 15000));
        host.getTabWidget().getChildTabViewAt(0).performClick();   // 音乐, then back: a new view
        assertTrue(await(() -> !showsDevice(home.getWindow().getDecorView(), "台灯"), 5000));
        host.getTabWidget().getChildTabViewAt(2).performClick();
        assertTrue("listed again", await(() -> showsDevice(home.getWindow().getDecorView(), "台灯"), 15000));
        assertTrue("banner again", await(() -> AppStart.seen(AppStart.withWord(home.findViewById(R.id.vp_top), "智能家居指南")), 15000));
    }

    /** The lamp's type has one voice example: the lamp's page gets it, with the lamp's name in it. */
    @Test
    public void deviceRowOpensItsPageWithItsVoiceExample() throws Exception {
        AppStart.signIn();
        AppStart.bindSpeaker();
        assertTrue(SmartHomeMgrJhk.getInstance(AppStart.app()).thirdPlatformDiscovery("2001"));
        HomaPageActivity home = openTab().get();
        assertTrue("device listed", await(() -> showsDevice(home.getWindow().getDecorView(), "台灯"), 15000));
        // the abilities arrive after the list: the row is tapped until its page is opened with them
        assertTrue("example passed", await(() -> {
            tapRow(home.findViewById(R.id.infrared_devices), "台灯");
            Intent page = AppStart.nextScreen(1000);
            return page != null && Collections.singletonList("打开台灯").equals(page.getStringArrayListExtra("ABILITYLIST"));
        }, 15000));
    }
}
