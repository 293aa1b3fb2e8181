/*
 * Drives the SoftAP set-up. setup signs in, creates a SpeakerSoftapStandIn with the networks it
 * reports, opens SetupSoundboxSoftapActivity and taps continue, which must open the system Wi-Fi
 * settings. It then sets the phone's Wi-Fi to the speaker's hotspot, connected, and runs the
 * activity's lifecycle as for a return from settings. networks opens the popup and waits for the
 * expected count. One test sends the home passphrase and expects the success toast, the speaker
 * online and the loading view hidden; the other expects a one-row list.
 */
package com.ms.smartsoundbox.soudboxsetup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.ms.smartsoundbox.AppStart;
import com.ms.smartsoundbox.R;
import com.ms.smartsoundbox.StartApp;
import com.zalmevik.smarthome.sdk.SpeakerStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

/** Speaker set-up, SoftAP variant: the phone joins the speaker's hotspot and hands it the home network. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartApp.class)
public class SetupSoundboxSoftapTest {

    /** Signs in, opens the SoftAP set-up, goes to the Wi-Fi settings, joins the hotspot and comes back. */
    private static ActivityController<SetupSoundboxSoftapActivity> setup(String... networksSeen) throws Exception {
        // softap.host is set to LoopbackServer.HOST first, before the activity is built.
        System.setProperty("softap.host", com.zalmevik.cloud.LoopbackServer.HOST);
        AppStart.signIn();
        new SpeakerSoftapStandIn(networksSeen);
        ActivityController<SetupSoundboxSoftapActivity> c = Robolectric.buildActivity(SetupSoundboxSoftapActivity.class,
                new Intent(AppStart.app(), SetupSoundboxSoftapActivity.class)).setup();
        c.get().findViewById(R.id.paring_continue).performClick();
        // getNextStartedActivity both checks and takes the settings intent, so nothing is actually
        // started.
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(c.get()).getNextStartedActivity().getAction());
        android.net.wifi.WifiInfo hotspot = ShadowWifiInfo.newInstance();
        // The connection info carries the hotspot's SSID, and the connectivity manager reports
        // Wi-Fi connected, as the phone would be after joining the hotspot.
        shadowOf(hotspot).setSSID(SpeakerSoftapStandIn.HOTSPOT);
        shadowOf((WifiManager) AppStart.app().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(hotspot);
        shadowOf((ConnectivityManager) AppStart.app().getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(
                ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Pause, stop, restart, start and resume replay the return from the settings screen, so
        // the activity's return callbacks run with the hotspot connection already in place.
        c.pause().stop().restart().start().resume();
        return c;
    }

    /** Opens the list of networks the speaker sees once it holds the given number. */
    private static ListView networks(SetupSoundboxSoftapActivity a, int count) throws Exception {
        a.findViewById(R.id.show_wifi_list).performClick();
        // The count decides pass or fail: four strings give two networks, and one name and
        // passphrase pair gives one.
        assertTrue(AppStart.await(() -> ((ListView) shadowOf(AppStart.app()).getLatestPopupWindow().getContentView()).getCount() == count, 5000));
        return (ListView) shadowOf(AppStart.app()).getLatestPopupWindow().getContentView();
    }

    @Test
    public void setUpOverHotspotPutsSpeakerOnline() throws Exception {
        SetupSoundboxSoftapActivity a = setup("HomeNet", "12345678", "Guest", "").get();
        // Row 0 is HomeNet, the first pair passed to setup, and its passphrase follows.
        networks(a, 2).performItemClick(null, 0, 0);
        ((EditText) a.findViewById(R.id.wifi_pwd)).setText("12345678");
        a.findViewById(R.id.set_wifi_btn).performClick();
        // The toast is polled for up to 10 s, and only after it shows are the speaker and the
        // loading view checked.
        assertTrue(AppStart.await(() -> "发送密码成功".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertTrue(SpeakerStandIn.get().isOnline());
        // INVISIBLE, not GONE, is the state the loading view must be left in after success.
        assertEquals(View.INVISIBLE, a.findViewById(R.id.loading_view).getVisibility());
    }

    @Test
    public void speakerSeeingOneNetworkOffersIt() throws Exception {
        // The only assertion is the wait inside networks: a single pair must give a one-row list
        // within 5 s.
        networks(setup("HomeNet", "12345678").get(), 1);
    }
}
