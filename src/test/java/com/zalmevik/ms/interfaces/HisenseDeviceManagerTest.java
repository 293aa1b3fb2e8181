/*
 * The test runs the app's start path through the AppStart helpers: sign in, bind a speaker, then
 * check that the launch intent targets HomaPageActivity and open it. It polls for up to 15 s until
 * Fly2tvApplication lists a device, and checks that the first device's IP is LoopbackServer.HOST.
 * It then opens SmartJuActivity on a URL and calls pushNetVideo on the fragment's JS bridge. Last,
 * it checks LoopbackTv's recorded state and a mute round trip through DlnaInterface.
 */
package com.zalmevik.ms.interfaces;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.ms.smartsoundbox.AppStart;
import com.ms.smartsoundbox.StartApp;
import com.ms.smartsoundbox.homepage.HomaPageActivity;
import com.zalmevik.hiphone.webappbase.R;
import com.zalmevik.hiphone.webappbase.activity.SmartJuActivity;
import com.zalmevik.hiphone.webappbase.content.ContentVideoFragment;
import com.zalmevik.ms.deviceinfo.HisenseDevice;
import com.zalmevik.ms.fly2tv.Fly2tvApplication;
import com.zalmevik.multiscreen.dlna.DlnaInterface;
import com.zalmevik.multiscreen.dlna.impl.LoopbackTv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * On the phone's Wi-Fi the home page starts DLNA and finds the loopback TV; a web page pushes a
 * video to it through the JS bridge and hears the result.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartApp.class)
public class HisenseDeviceManagerTest {

    @Test
    public void homePageFindsTheTvAndAPagePushesToIt() throws Exception {
        AppStart.signIn();
        AppStart.bindSpeaker();
        Intent home = AppStart.launch();
        assertEquals(HomaPageActivity.class.getName(), home.getComponent().getClassName());
        AppStart.open(home);
        // Discovery finishes later, so both a null list and an empty list count as not found yet.
        assertTrue("tv found", AppStart.await(() -> Fly2tvApplication.getDeviceList() != null
                && !Fly2tvApplication.getDeviceList().isEmpty(), 15000));
        HisenseDevice tv = Fly2tvApplication.getDeviceList().get(0);
        assertEquals(com.zalmevik.cloud.LoopbackServer.HOST, tv.getIp());

        SmartJuActivity page = AppStart.open(new Intent(AppStart.app(), SmartJuActivity.class)
                .putExtra("load_url", "http://h5.service.example/ju"));
        ContentVideoFragment web = (ContentVideoFragment) page.getSupportFragmentManager().findFragmentById(R.id.smartju_fragment);
        // The JSON names the device by its DLNA id, and funcName "pushed" is the page callback
        // that receives the result.
        web.getWebView().getJavascriptFunction().pushNetVideo("{\"dlnaDeviceId\":\"" + tv.getDlnaId()
                + "\",\"url\":\"http://127.0.0.1/v.mp4\",\"videoType\":0,\"funcName\":\"pushed\"}");
        // The result reaches the page as a javascript: URL that calls jsApi4Native["pushed"] with
        // '0', so it is read from the shadow WebView's last loaded URL.
        assertTrue("pushed", AppStart.await(() -> "javascript:jsApi4Native[\"pushed\"]('0')".equals(
                shadowOf((WebView) web.getWebView().getView()).getLastLoadedUrl()), 5000));
        assertEquals("http://127.0.0.1/v.mp4", LoopbackTv.get().state.get("uri"));
        assertEquals("PLAYING", LoopbackTv.get().state.get("state"));
        // After setting mute to 1, which returns 0, reading mute back must give 1.
        assertEquals(0, DlnaInterface.sendSetMuteCmd(tv.getDlnaId(), 1));
        assertEquals(1, DlnaInterface.sendGetIsMuteCmd(tv.getDlnaId()));
    }
}
