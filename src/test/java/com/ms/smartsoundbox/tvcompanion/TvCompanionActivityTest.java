package com.ms.smartsoundbox.tvcompanion;

import static com.ms.smartsoundbox.AppStart.await;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.ms.smartsoundbox.R;
import com.ms.smartsoundbox.AppStart;
import com.ms.smartsoundbox.StartApp;
import com.zalmevik.cloud.LoopbackServer;
import com.zalmevik.ms.fly2tv.Fly2tvApplication;
import com.zalmevik.smarthome.sdk.SpeakerStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The phone finds the TV, 连接 hands it to the speaker, and companion mode is opened for it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartApp.class)
public class TvCompanionActivityTest {

    @Test
    public void connectHandsTheTvToTheSpeakerAndOpensCompanionMode() throws Exception {
        AppStart.signIn();
        AppStart.bindSpeaker();
        AppStart.open(AppStart.launch()); // the home page starts DLNA on the phone's Wi-Fi
        assertTrue("tv found", await(() -> Fly2tvApplication.getDeviceList() != null && !Fly2tvApplication.getDeviceList().isEmpty(), 10000));

        TvCompanionActivity activity = Robolectric.buildActivity(TvCompanionActivity.class).setup().get();
        assertTrue("open screen", await(() -> activity.findViewById(R.id.btn_open_tvcompanion) != null, 10000));
        activity.findViewById(R.id.btn_open_tvcompanion).performClick(); // no TV yet: the search screen
        assertTrue("tv listed", await(() -> activity.findViewById(R.id.list_device) != null
                && ((ListView) activity.findViewById(R.id.list_device)).getCount() == 1, 5000));
        ListView list = activity.findViewById(R.id.list_device);
        list.getAdapter().getView(0, null, list).findViewById(R.id.device_connect).performClick();
        // the TV's capability answers, and its IP (this process's loopback address) reaches the speaker
        // as TvCompanionActivity.sendcmd packs it: 127.a.b.c as "4127a" and "<length of b + 1>bc"
        String[] ip = LoopbackServer.HOST.split("\\.");
        int before = Integer.parseInt("4127" + ip[1]), next = Integer.parseInt((ip[2].length() + 1) + ip[2] + ip[3]);
        assertTrue("speaker holds the TV", await(() -> SpeakerStandIn.get().value(54) == before && SpeakerStandIn.get().value(55) == next, 5000));
        assertTrue(await(() -> LoopbackServer.HOST.equals(TvCompanionActivity.getCurrentDeviceIp()), 10000));

        activity.onBackPressed();
        activity.findViewById(R.id.btn_open_tvcompanion).performClick();
        assertTrue("companion mode on", await(() -> SpeakerStandIn.get().value(27) == 1, 10000));
    }

    @Test // the phone turned: the screen rebuilt shows one page at a time, and hears the speaker's answers
    public void turnedScreenSwitchesPages() throws Exception {
        AppStart.signIn();
        AppStart.bindSpeaker();
        ActivityController<TvCompanionActivity> c = Robolectric.buildActivity(TvCompanionActivity.class).setup();
        assertTrue(await(() -> c.get().findViewById(R.id.btn_open_tvcompanion) != null, 10000));
        TvCompanionActivity a = c.recreate().get();
        await(() -> false, 3000); // the speaker's status comes back and the page is chosen again
        assertNotNull(TVCompanionOpenFragment.mHandler);
        a.findViewById(R.id.look).performClick();
        assertTrue(await(() -> !a.findViewById(R.id.btn_open_tvcompanion).isShown(), 5000));
    }

    @Test // a Wi-Fi lock taken through WifiUtil is let go again
    public void wifiLockTakenThroughWifiUtilIsReleased() {
        android.net.wifi.WifiManager manager = (android.net.wifi.WifiManager) AppStart.app().getSystemService(android.content.Context.WIFI_SERVICE);
        com.ms.smartsoundbox.utils.WifiUtil.init(AppStart.app()).createWifiLock("speaker");
        org.junit.Assert.assertEquals(1, org.robolectric.Shadows.shadowOf(manager).getActiveLockCount());
        com.ms.smartsoundbox.utils.WifiUtil.init(AppStart.app()).releaseWifiLock();
        org.junit.Assert.assertEquals(0, org.robolectric.Shadows.shadowOf(manager).getActiveLockCount());
    }
}
