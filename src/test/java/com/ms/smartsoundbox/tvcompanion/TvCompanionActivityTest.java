package com.ms.smartsoundbox.tvcompanion;

import static com.ms.smartsoundbox.AppStart.await;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.ms.smartsoundbox.R;
import com.ms.smartsoundbox.cloud.SmartHomeMgrJhl;
import com.ms.smartsoundbox.cloud.data.CtrCmd;
import com.ms.smartsoundbox.AppStart;
import com.ms.smartsoundbox.StartApp;
import com.zalmevik.smarthome.sdk.SpeakerStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/** J9: TV companion mode is opened for the TV the speaker is connected to. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartApp.class)
public class TvCompanionActivityTest {

    @Test
    public void openButtonSwitchesTheSpeakerIntoCompanionMode() throws Exception {
        AppStart.signIn();
        AppStart.bindSpeaker();
        SmartHomeMgrJhl mgr = SmartHomeMgrJhl.getInstance(AppStart.app());
        assertTrue(mgr.isSoundBoxOnline());
        // the speaker already knows TV 127.0.0.1 (as TvCompanionActivity.sendcmd packs it)
        assertTrue(mgr.sendLogicCTLCmdsToSoundBox(Arrays.asList(
                new CtrCmd(CtrCmd.CTR_CMD_ID.SET_TVDEVICEIP1, 41270), new CtrCmd(CtrCmd.CTR_CMD_ID.SET_TVDEVICEIP2, 201))));

        TvCompanionActivity activity = Robolectric.buildActivity(TvCompanionActivity.class).setup().get();
        assertTrue("open screen", await(() -> activity.findViewById(R.id.btn_open_tvcompanion) != null, 10000));
        assertTrue("127.0.0.1".equals(TvCompanionActivity.getCurrentDeviceIp()));
        View open = activity.findViewById(R.id.btn_open_tvcompanion);
        open.performClick();
        assertTrue("companion mode on", await(() -> SpeakerStandIn.get().value(27) == 1, 10000));
    }
}
