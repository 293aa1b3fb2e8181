/*
 * Checks that a volume command sent to the speaker comes back to the app over the long connection
 * as a pushed status. The test registers itself on the default EventBus, starts the connection
 * with loginChanged and waits for state 1 before sending, so the push is not missed. onPush keeps
 * the volume of each status message, and tearDown unregisters and stops the connection.
 */
package com.ms.smartsoundbox.cloud.longconnect;

import static com.ms.smartsoundbox.AppStart.await;
import static org.junit.Assert.assertTrue;

import com.ms.smartsoundbox.cloud.SmartHomeMgrJhl;
import com.ms.smartsoundbox.cloud.data.CtrCmd;
import com.ms.smartsoundbox.cloud.data.PushMessage;
import com.ms.smartsoundbox.cloud.data.SoundboxStatus;
import com.ms.smartsoundbox.cloud.data.content.DevStatusMsg;
import com.ms.smartsoundbox.AppStart;
import com.ms.smartsoundbox.StartApp;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The push channel brings the speaker's changes to the screens (EventBus PushMessage). */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartApp.class)
public class PushChannelTest {
    /**
     * Volatile because onPush writes it on the delivery thread while await polls it; -1 means no
     * status has arrived.
     */
    private volatile int pushedVolume = -1;

    @Subscribe
    public void onPush(PushMessage msg) {
        // Pushes of other kinds are ignored, so only a device status can change the recorded
        // volume.
        if (msg.getContentMessage() instanceof DevStatusMsg) {
            pushedVolume = ((DevStatusMsg) msg.getContentMessage()).getStatusValue(SoundboxStatus.SOUNDBOX_STATUS_ID.volume_value);
        }
    }

    @After
    public void tearDown() throws Exception {
        EventBus.getDefault().unregister(this);
        // Stopping the connection after each test keeps its socket and pushes from reaching later
        // tests.
        LongConnManager.getInstance().stopLongConnection();
    }

    @Test
    public void speakerStatusChangeArrivesOverTheWebSocket() throws Exception {
        AppStart.signIn();
        AppStart.bindSpeaker();
        SmartHomeMgrJhl mgr = SmartHomeMgrJhl.getInstance(AppStart.app());
        EventBus.getDefault().register(this);
        LongConnManager.getInstance().loginChanged();
        assertTrue("push connected", await(() -> LongConnManager.getInstance().getState() == 1, 10000));

        assertTrue(mgr.sendLogicCTLCmdToSoundBox(new CtrCmd(CtrCmd.CTR_CMD_ID.SET_VOLUMEVALUE, 23)));
        // 23 must arrive back as the pushed volume, which proves the round trip through the
        // speaker and the push channel.
        assertTrue("pushed volume", await(() -> pushedVolume == 23, 10000));
    }
}
