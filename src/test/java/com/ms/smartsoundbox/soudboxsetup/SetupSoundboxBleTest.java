/*
 * Runs the BLE speaker set-up from the screen sign-in leads to. setup grants location, enables
 * GPS, BLE and the Bluetooth adapter, and optionally creates a SpeakerBleStandIn with the networks
 * it reports. It then opens the set-up screen and starts scanning. wifiPage picks the first
 * speaker found and opens the network popup, and provision picks the first network and sends a
 * passphrase. The tests check binding and the home page, a wrong passphrase, an open network, a
 * speaker bound by another account, the value the speaker holds after binding, and the help
 * offered when nothing is found.
 */
package com.ms.smartsoundbox.soudboxsetup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.hmct.cloud.sdk.CloudStandIn;
import com.ms.smartsoundbox.AppStart;
import com.ms.smartsoundbox.R;
import com.ms.smartsoundbox.StartApp;
import com.ms.smartsoundbox.homepage.HomaPageActivity;
import com.ms.smartsoundbox.utils.SharePreferencesUtil;
import com.ms.smartsoundbox.web.WebViewActivity;
import com.zalmevik.smarthome.sdk.SpeakerStandIn;
import com.zalmevik.smarthome.sdk.bean.global.HiSDKInfo;
import com.zalmevik.smarthome.sdk.service.WgApiService;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Setting up and binding a speaker over BLE, from the setup screen the app opens after sign-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartApp.class)
public class SetupSoundboxBleTest {

    /** Signs in; the phone gives location and Bluetooth; the setup screen the app opens, scanning. */
    private static SetupSoundboxActivity setup(String... networksSeen) throws Exception {
        // signIn returns the intent of the screen the app opens next; the set-up activity is
        // opened from that intent rather than built directly.
        Intent next = AppStart.signIn();
        // Permissions, the GPS provider, the BLE feature and the enabled adapter are all in place
        // before the activity is opened.
        shadowOf(AppStart.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf((LocationManager) AppStart.app().getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(AppStart.app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // The strings come in name and passphrase pairs, so four strings give two networks. With
        // no arguments no speaker object is created, which is how the no-speaker test gets an
        // empty scan.
        if (networksSeen.length > 0) {
            new SpeakerBleStandIn(networksSeen);
        }
        SetupSoundboxActivity a = AppStart.open(next);
        a.findViewById(R.id.paring_continue).performClick();
        return a;
    }

    /** Taps the speaker found and opens the list of networks the speaker reads out; the Wi-Fi page. */
    private static View wifiPage(SetupSoundboxActivity a) throws Exception {
        assertTrue(AppStart.await(() -> a.findViewById(R.id.scan_list) != null
                && ((ListView) a.findViewById(R.id.scan_list)).getCount() > 0, 5000));
        ListView found = a.findViewById(R.id.scan_list);
        // The click passes the adapter's own row view for position 0, unlike the network popup
        // below, where a null view is used.
        found.performItemClick(found.getAdapter().getView(0, null, found), 0, 0);
        // Reaching INPUT_WIFI is the cue that the Wi-Fi input fragment can be looked up by its
        // tag.
        assertTrue(AppStart.await(() -> a.mState == SetupSoundboxActivity.SETUP_SB_STATUS.INPUT_WIFI, 10000));
        View input = a.getSupportFragmentManager().findFragmentByTag("inputWifiBleFragment").getView();
        input.findViewById(R.id.show_wifi_list).performClick();
        // Four strings passed to setup give two networks, so the popup list must reach a count of
        // 2 within 5 s.
        assertTrue(AppStart.await(() -> ((ListView) shadowOf(AppStart.app()).getLatestPopupWindow().getContentView()).getCount() == 2, 5000));
        return input;
    }

    /** Picks the first network of the list and sends the passphrase. */
    private static void provision(SetupSoundboxActivity a, String passphrase) throws Exception {
        View input = wifiPage(a);
        ListView networks = (ListView) shadowOf(AppStart.app()).getLatestPopupWindow().getContentView();
        // Position 0 is the first network reported: HomeNet when the tests pass it first, Guest
        // when the open network leads.
        networks.performItemClick(null, 0, 0);
        ((EditText) input.findViewById(R.id.wifi_pwd)).setText(passphrase);
        input.findViewById(R.id.set_wifi_btn).performClick();
    }

    @Test
    public void setUpOverBleBindsAndGoesHome() throws Exception {
        SetupSoundboxActivity a = setup("HomeNet", "12345678", "Guest", "");
        provision(a, "12345678");
        // Binding runs through the speaker and the cloud, so the wait for the home page is long,
        // at 40 s.
        Intent home = AppStart.nextScreen(40000);
        assertEquals(HomaPageActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(a.getString(R.string.set_soundbox_success), ShadowToast.getTextOfLatestToast());
        // The passphrase is stored under wifi_pwd_map as a JSON entry of network and passphrase;
        // it is matched by substring, so other entries in the map do not matter.
        assertTrue(SharePreferencesUtil.getString("wifi_pwd_map", "").contains("{\"wifi\":\"HomeNet\",\"pwd\":\"12345678\"}"));
    }

    /** Set-up located the phone south and west of zero (Buenos Aires); the bound speaker still gets the app's init info. */
    @Test
    public void speakerSetUpSouthAndWestGetsTheInitInfo() throws Exception {
        AppStart.signIn();
        SharePreferencesUtil.putString("paired_soundbox_latitude", "-34.6037");
        SharePreferencesUtil.putString("paired_soundbox_longtitude", "-58.3816");
        AppStart.bindSpeaker();
        // Only checks that SpeakerStandIn holds 1 under key 68 within 10 s after binding with the
        // negative coordinates stored.
        assertTrue("init info", AppStart.await(() -> SpeakerStandIn.get().value(68) == 1, 10000));
    }

    @Test
    public void wrongPassphraseFailsTheWifiStage() throws Exception {
        SetupSoundboxActivity a = setup("HomeNet", "12345678", "Guest", "");
        provision(a, "87654321");
        // A failed Wi-Fi stage shows the retry button and the set_wifi_failre text, and the help
        // word then starts WebViewActivity.
        assertTrue(AppStart.await(() -> a.findViewById(R.id.btn_retry).getVisibility() == View.VISIBLE, 10000));
        assertEquals(a.getString(R.string.set_wifi_failre), ((TextView) a.findViewById(R.id.bind_result_info)).getText().toString());
        AppStart.withWord(a.getWindow().getDecorView(), "帮助").performClick();
        assertEquals(WebViewActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void openNetworkListedFirstIsJoinedWithoutPassphrase() throws Exception {
        // Here the open network Guest is listed first, with an empty passphrase.
        SetupSoundboxActivity a = setup("Guest", "", "HomeNet", "12345678");
        View input = wifiPage(a);
        // the popup may show the list read before this page listened (its news gone by); the page
        // takes the first network only once the list it asks for arrives
        assertTrue(AppStart.await(() -> "Guest".contentEquals(((EditText) input.findViewById(R.id.show_wifi_list)).getText()), 10000));
        // The popup is closed without a pick, so the send tap goes out with Guest, taken as the
        // first network, and an untouched passphrase field.
        shadowOf(AppStart.app()).getLatestPopupWindow().dismiss();
        input.findViewById(R.id.set_wifi_btn).performClick();
        // Success is judged on the speaker side: isOnline must turn true within 10 s.
        assertTrue(AppStart.await(() -> SpeakerStandIn.get().isOnline(), 10000));
    }

    @Test
    public void speakerOfAnotherAccountShowsItsOwner() throws Exception {
        SetupSoundboxActivity a = setup("HomeNet", "12345678", "Guest", "");
        // another family's phone bound the speaker before
        CloudStandIn.Customer other = CloudStandIn.signOn("13912345678");
        other.nickName = "老王";
        HiSDKInfo info = new HiSDKInfo();
        info.setToken(CloudStandIn.issueTokens(other)[0]);
        WgApiService cloud = new WgApiService(info);
        HashMap<String, String> home = new HashMap<>();
        home.put("homeName", "王家");
        SpeakerStandIn s = SpeakerStandIn.get();
        cloud.createDeviceBind(s.wifiId, s.deviceId, cloud.saveHomeInfo(home).getHomeId(), "小聚音箱", "王家");
        provision(a, "12345678");
        // The page must reach ALREADY_BIND with its detail view present, and that text must
        // contain the other customer's nickname.
        assertTrue(AppStart.await(() -> a.mState == SetupSoundboxActivity.SETUP_SB_STATUS.ALREADY_BIND
                && a.findViewById(R.id.detail) != null, 15000));
        assertTrue(((TextView) a.findViewById(R.id.detail)).getText().toString().contains("老王"));
    }

    @Test
    public void noSpeakerFoundOffersHelp() throws Exception {
        SetupSoundboxActivity a = setup();
        // This wait is not asserted: the page gets up to 5 s to show retry_not, then the main
        // looper runs 21 s ahead so that timed steps of the scan up to then take place.
        AppStart.await(() -> a.findViewById(R.id.retry_not) != null, 5000);
        ShadowLooper.idleMainLooper(21, TimeUnit.SECONDS);
        assertEquals(a.getString(R.string.can_not_find_soudbox), ((TextView) a.findViewById(R.id.scan_state_text)).getText().toString());
        for (String word : new String[] {"重新查找", "继续查找", "帮助"}) { // the page scrolls to them
            assertTrue(word, AppStart.seen(AppStart.withWord(a.getWindow().getDecorView(), word)));
        }
        AppStart.withWord(a.getWindow().getDecorView(), "帮助").performClick();
        assertEquals(WebViewActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
