package com.ms.smartsoundbox.smarthome.infraredDevice2;

import static com.ms.smartsoundbox.AppStart.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.ms.smartsoundbox.R;
import com.ms.smartsoundbox.AppStart;
import com.ms.smartsoundbox.StartApp;
import com.ms.smartsoundbox.homepage.HomaPageActivity;
import com.ms.smartsoundbox.smarthome.DeviceDetailActivity;
import com.ms.smartsoundbox.smarthome.aiotDevice.SmartHomeAiotFragmentTest;
import com.ms.smartsoundbox.widget.LoadingDialog;
import com.zalmevik.cloud.LoopbackServer;
import com.zalmevik.smarthome.sdk.SpeakerStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * Add an IR TV from the tab: type grid, Kookong brand list, the speaker reports its IR socket, a
 * test key goes out through it, then the device is registered, named, uploaded through /ir/ and listed in the tab.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartApp.class)
public class DeviceActivityTest {

    private static void click(DeviceActivity activity, int listId, int position) throws Exception {
        assertTrue("list " + listId, await(() -> {
            RecyclerView rv = activity.findViewById(listId);
            return rv != null && rv.getAdapter() != null && rv.getAdapter().getItemCount() > position;
        }, 10000));
        RecyclerView rv = activity.findViewById(listId);
        rv.measure(0, 0);
        rv.layout(0, 0, 1080, 1920);
        rv.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    private static void tap(DeviceActivity activity, int id) throws Exception {
        assertTrue("view " + id, await(() -> {
            View v = activity.findViewById(id);
            return v != null && v.isEnabled() && v.isShown() && !LoadingDialog.isShowing();
        }, 10000));
        activity.findViewById(id).performClick();
    }

    @Test
    public void tvIsMatchedThroughTheIrSocketAndUploaded() throws Exception {
        LoopbackServer.start();
        AppStart.upToDate(); // the home page's own upgrade check offers nothing
        AppStart.signIn();
        AppStart.bindSpeaker();
        ActivityController<HomaPageActivity> tab = SmartHomeAiotFragmentTest.openTab();
        tab.get().findViewById(R.id.layout_add_infradevice).performClick();
        DeviceActivity activity = AppStart.open(AppStart.nextScreen(5000));
        tab.pause();
        click(activity, R.id.rv_list, 1);          // grid order AC, TV, STB, box: TV (type 2)
        click(activity, R.id.recycler_list, 0);    // first brand of the Kookong list
        // status_type (id 71) 1: the speaker was told PUSH_CMD_TYPE 1 (report the IR socket)
        assertTrue("IR socket requested", await(() -> SpeakerStandIn.get().value(71) == 1, 10000));
        assertTrue("IR socket reported", await(() -> SocketUtils.getIPSocket() != null, 10000));
        tap(activity, R.id.btn_pairing);
        int keys = 0;                              // each test key works on the TV, until matched
        while (keys < 6 && !await(() -> activity.findViewById(R.id.edt_name) != null, 500)) {
            tap(activity, R.id.iv_test_key);
            tap(activity, R.id.btn_result_ok);
            keys++;
        }
        assertEquals("keys sent as IR", keys, LoopbackServer.irReceived().size());
        tap(activity, R.id.edt_name);              // the loading ends once /ir/addDevice gave the ids
        ((EditText) activity.findViewById(R.id.edt_name)).setText("卧室电视");
        tap(activity, R.id.rename_device);
        assertEquals(DeviceDetailActivity.class.getName(), AppStart.nextScreen(15000).getComponent().getClassName());
        assertTrue("end sent", await(() -> LoopbackServer.irReceived().contains("end"), 5000));
        tab.resume();                              // back on the tab, the TV is listed
        assertTrue("listed", await(() -> SmartHomeAiotFragmentTest.showsDevice(tab.get().getWindow().getDecorView(), "卧室电视"), 15000));
    }

    @Test
    public void secondTestKeyRestartsTheThreeSecondWait() throws Exception {
        LoopbackServer.start();
        AppStart.upToDate();
        AppStart.signIn();
        AppStart.bindSpeaker();
        ActivityController<HomaPageActivity> tab = SmartHomeAiotFragmentTest.openTab();
        tab.get().findViewById(R.id.layout_add_infradevice).performClick();
        DeviceActivity activity = AppStart.open(AppStart.nextScreen(5000));
        tab.pause();
        click(activity, R.id.rv_list, 1);
        click(activity, R.id.recycler_list, 0);
        assertTrue("IR socket reported", await(() -> SocketUtils.getIPSocket() != null, 10000));
        tap(activity, R.id.btn_pairing);
        int sent = LoopbackServer.irReceived().size();
        try {
            tap(activity, R.id.iv_test_key);
            assertTrue("first key sent", await(() -> LoopbackServer.irReceived().size() == sent + 1, 5000));
            await(() -> false, 900);
            long second = System.currentTimeMillis();
            tap(activity, R.id.iv_test_key);       // the same key again while the wait runs
            assertTrue("second key sent", await(() -> LoopbackServer.irReceived().size() == sent + 2, 5000));
            await(() -> false, second + 1800 - System.currentTimeMillis());
            assertTrue("answer waits 3 s after the last key", !activity.findViewById(R.id.btn_result_ok).isEnabled());
            assertTrue("then it is asked", await(() -> activity.findViewById(R.id.btn_result_ok).isEnabled(), 5000));
        } finally {
            LoopbackServer.irReceived().clear();
        }
    }

    /** Back while a line-up request runs; the operator has no line-up, so the answer is a failure. */
    @Test
    public void lineupFailureAfterBackLeavesTheTypePage() throws Exception {
        AppStart.signIn();
        DeviceActivity activity = AppStart.show(Robolectric.buildActivity(DeviceActivity.class));
        Bundle bundle = new Bundle();
        bundle.putInt("device-type", 1);
        bundle.putInt("sp_id", 13);
        bundle.putInt("areaID", 370202);
        activity.switchFragment(10, bundle);
        activity.getSupportFragmentManager().executePendingTransactions(); // the first request goes out
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();     // its answer arrives
        assertTrue(activity.findViewById(R.id.rv_list).isShown());
        assertFalse(activity.isFinishing());
    }
}
