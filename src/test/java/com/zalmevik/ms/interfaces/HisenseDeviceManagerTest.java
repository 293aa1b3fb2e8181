package com.zalmevik.ms.interfaces;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.ms.smartsoundbox.TVDevice.CallbackDlna;
import com.zalmevik.ms.deviceinfo.HisenseDevice;
import com.zalmevik.ms.fly2tv.Fly2tvApplication;
import com.zalmevik.multiscreen.dlna.DlnaInterface;
import com.zalmevik.multiscreen.dlna.impl.LoopbackTv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.concurrent.Callable;

/** J42: the DLNA stack starts, the home page's callback searches, finds the loopback TV and a push reaches it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HisenseDeviceManagerTest {

    static void await(String what, Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 300 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        assertTrue(what, condition.call());
    }

    @Test
    public void searchFindsTheTvAndPushReachesIt() throws Exception {
        DlnaInterface.setCallfunc(new CallbackDlna());
        HisenseDeviceManager.getInstance().init(RuntimeEnvironment.getApplication());
        HisenseDeviceManager.getInstance().initDlnaService("");
        await("stack up", () -> CallbackDlna.DlanState == CallbackDlna.InitOk);
        // STATUS_OK made CallbackDlna start the search; its result is the app's device list
        await("tv found", () -> Fly2tvApplication.getDeviceList() != null && !Fly2tvApplication.getDeviceList().isEmpty());
        HisenseDevice tv = Fly2tvApplication.getDeviceList().get(0);
        assertEquals("127.0.0.1", tv.getIp());

        assertEquals(0, DlnaInterface.pushNetVideo(tv.getDlnaId(), "http://127.0.0.1/v.mp4"));
        assertEquals("http://127.0.0.1/v.mp4", LoopbackTv.get().state.get("uri"));
        assertEquals(0, DlnaInterface.sendSetMuteCmd(tv.getDlnaId(), 1));
        assertEquals(1, DlnaInterface.sendGetIsMuteCmd(tv.getDlnaId()));
    }
}
