/*
 * Robolectric tests of adding smart devices from the home tab, each starting from a loopback
 * cloud, an app reported up to date, a signed-in user and a bound speaker. addSmartDevice opens
 * the platform screen and waits for its five platforms. grant runs a platform's OAuth end to end:
 * it pauses the home tab, taps bind, opens the web page started for a result and follows its link.
 * It then hands the result back, waits for sync to close the platform screen, resumes the tab and
 * polls for the device. The tests cover the platform list surviving its detail pages, a TV added
 * from the TV row, and unbinding then binding the home-app platform.
 */
package com.ms.smartsoundbox.smarthome;

import static com.ms.smartsoundbox.AppStart.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.ms.smartsoundbox.AppStart;
import com.ms.smartsoundbox.R;
import com.ms.smartsoundbox.StartApp;
import com.ms.smartsoundbox.homepage.HomaPageActivity;
import com.ms.smartsoundbox.smarthome.aiot.IOTMainActivity;
import com.ms.smartsoundbox.smarthome.aiot.IOTWebViewActivity;
import com.ms.smartsoundbox.smarthome.aiot.PlatformTypeFragment;
import com.ms.smartsoundbox.widget.LoadingDialog;
import com.zalmevik.cloud.LoopbackServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import static com.ms.smartsoundbox.smarthome.aiotDevice.SmartHomeAiotFragmentTest.openTab;
import static com.ms.smartsoundbox.smarthome.aiotDevice.SmartHomeAiotFragmentTest.showsDevice;
import static com.ms.smartsoundbox.smarthome.aiotDevice.SmartHomeAiotFragmentTest.tapRow;

/**
 * Add smart devices from the tab: the platform list (kept after a platform's pages), its
 * supported devices, a platform's OAuth page and sync bringing its devices to the tab; a Hisense TV
 * added from the TV row; the Hisense home-app platform (authorised at sign-in) unbound and
 * authorised again from its page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartApp.class)
public class ApplianceSmartCtrollActivityTest {

    /**
     * Opens whatever screen the add tap starts and waits until the platform list has five rows;
     * later checks compare against that same count.
     */
    private static IOTMainActivity addSmartDevice(HomaPageActivity home) throws Exception {
        home.findViewById(R.id.layout_add_smartdevice).performClick();
        IOTMainActivity iot = AppStart.open(AppStart.nextScreen(5000));
        assertTrue("platforms listed", await(() -> ((RecyclerView) iot.findViewById(R.id.rv_list)).getAdapter().getItemCount() == 5, 10000));
        return iot;
    }

    /** The user opens the page in the web view and taps its one link, as a browser would. */
    private static void tapPageLink(IOTWebViewActivity web) throws Exception {
        // The web view is a wrapper whose getView gives the system WebView, so Robolectric's
        // shadow can report the last URL it loaded.
        android.webkit.WebView view = (android.webkit.WebView) ((com.tencent.smtt.sdk.WebView) web.findViewById(R.id.webView)).getView();
        // The page is fetched over plain HTTP from the loopback server, must answer 200, and its
        // body is read as UTF-8.
        HttpURLConnection c = (HttpURLConnection) new URL(shadowOf(view).getLastLoadedUrl()).openConnection();
        assertEquals(200, c.getResponseCode());
        String page;
        try (InputStream in = c.getInputStream()) {
            page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // (?s) lets the dots cross line breaks, and the greedy leading .* makes this keep the last
        // href in the page; &amp; is unescaped so query separators are real, e.g. a?x=1&amp;y=2
        // becomes a?x=1&y=2.
        String link = page.replaceAll("(?s).*href=\"([^\"]+)\".*", "$1").replace("&amp;", "&");
        // The link goes to the page's WebViewClient as a user tap would, not as a direct load.
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, link);
    }

    /** OAuth page of the platform's row, then sync: the tab lists the platform's devices. */
    private static void grant(ActivityController<HomaPageActivity> tab, String platform, String device) throws Exception {
        IOTMainActivity iot = addSmartDevice(tab.get());
        tapRow(iot.findViewById(R.id.rv_list), platform);
        // the button shows before the detail arrives; the user taps once its loading dialog is gone
        assertTrue("detail", await(() -> iot.findViewById(R.id.btn_platform_action_bind) != null
                && iot.findViewById(R.id.btn_platform_action_bind).isShown() && !LoadingDialog.isShowing(), 10000));
        // The home tab is paused while the platform screens run and resumed only after sync, as
        // when a user leaves and comes back; the device check comes after the resume.
        tab.pause();
        iot.findViewById(R.id.btn_platform_action_bind).performClick();
        // Bind starts the OAuth page for a result; the test opens that intent itself because
        // Robolectric only records it.
        ShadowActivity.IntentForResult oauth = shadowOf(iot).getNextStartedActivityForResult();
        IOTWebViewActivity web = AppStart.open(oauth.intent);
        tapPageLink(web);
        assertTrue("authorised", await(web::isFinishing, 10000));
        // The web activity's result code and intent are handed back to the platform screen, which
        // then syncs and finishes.
        shadowOf(iot).receiveResult(oauth.intent, shadowOf(web).getResultCode(), shadowOf(web).getResultIntent());
        assertTrue("synced", await(iot::isFinishing, 10000));
        tab.resume();
        assertTrue(device + " listed", await(() -> showsDevice(tab.get().getWindow().getDecorView(), device), 15000));
    }

    /**
     * Returns -1 while the list or its adapter is missing, so await conditions can poll a page
     * still being built without failing.
     */
    private static int count(IOTMainActivity iot, int list) {
        RecyclerView rv = iot.findViewById(list);
        return rv == null || rv.getAdapter() == null ? -1 : rv.getAdapter().getItemCount();
    }

    @Before // signed in, a speaker bound, the home page's own upgrade check offering nothing
    public void signedInWithASpeaker() throws Exception {
        // The server must be running before the upgrade check, sign-in and speaker binding all
        // talk to it.
        LoopbackServer.start();
        AppStart.upToDate();
        AppStart.signIn();
        AppStart.bindSpeaker();
    }

    @Test
    public void platformsStayListedAndGrantedPlatformsBringTheirDevices() throws Exception {
        ActivityController<HomaPageActivity> tab = openTab();
        IOTMainActivity iot = addSmartDevice(tab.get());
        tapRow(iot.findViewById(R.id.rv_list), "示例智能家居");
        assertTrue("supported kinds", await(() -> count(iot, R.id.platform_support_device) == 2, 10000));
        // Two kinds are supported; tapping one replaces the kind list with the five-row device
        // page.
        tapRow(iot.findViewById(R.id.platform_support_device), "照明");
        // the supported devices page: two kinds, each a title and its types
        assertTrue("supported devices", await(() -> iot.findViewById(R.id.platform_support_device) == null
                && count(iot, R.id.rv_list) == 5, 10000));
        // Two back presses return from the device page and the platform's page to the five
        // platforms.
        iot.onBackPressed();
        iot.onBackPressed();
        assertTrue("platforms listed again", await(() -> count(iot, R.id.rv_list) == 5, 10000));
        // Closed so that each grant below opens a fresh platform screen from the tab.
        iot.finish();

        grant(tab, "米家", "智能插座");              // the home/device cloud's platform
        grant(tab, "示例智能家居", "插座");           // the IoT cloud's partner
    }

    @Test
    public void hisenseTvAddedFromTheTvRowIsListed() throws Exception {
        ActivityController<HomaPageActivity> tab = openTab();
        IOTMainActivity iot = addSmartDevice(tab.get());
        iot.findViewById(R.id.layout_add_hisensetv).performClick();
        assertTrue("TV page", await(() -> iot.findViewById(R.id.layout_no_tv) != null, 10000));
        tab.pause();
        tapRow(iot.findViewById(R.id.rv_list), "客厅电视");
        // The added marker appears only after the TV row is tapped; the tab stays paused until the
        // platform screen is finished.
        assertTrue("added", await(() -> iot.findViewById(R.id.tv_already_added).isShown(), 10000));
        iot.finish();
        tab.resume();
        assertTrue("TV listed", await(() -> showsDevice(tab.get().getWindow().getDecorView(), "客厅电视"), 15000));
    }

    @Test
    public void unbindThenAuthoriseAgain() throws Exception {
        IOTMainActivity iot = addSmartDevice(openTab().get());
        // This platform's row opens its own bind page instead of a detail inside IOTMainActivity.
        tapRow(iot.findViewById(R.id.rv_list), PlatformTypeFragment.HXJ_STATIC_NAMW);
        ApplianceSmartCtrollActivity activity = AppStart.open(AppStart.nextScreen(5000));
        View needBind = activity.findViewById(R.id.platform_action_needbind);
        View bound = activity.findViewById(R.id.platform_action_alreadybind);
        assertTrue("authorised at sign-in", await(() -> bound.getVisibility() == View.VISIBLE, 10000));

        activity.findViewById(R.id.btn_unbind_action).performClick();
        // The confirm button of the dialog that the unbind tap opens.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_right).performClick();
        assertTrue("unbound", await(() -> needBind.getVisibility() == View.VISIBLE && bound.getVisibility() != View.VISIBLE, 10000));

        // No web page is followed here; the check is only that the bound view returns and the bind
        // view hides.
        activity.findViewById(R.id.btn_platform_action_bind).performClick();
        assertTrue("linked", await(() -> bound.getVisibility() == View.VISIBLE && needBind.getVisibility() != View.VISIBLE, 10000));
    }
}
