package com.ms.smartsoundbox.detail.timing;

import android.widget.SeekBar;

import com.ms.smartsoundbox.AppStart;
import com.ms.smartsoundbox.R;
import com.ms.smartsoundbox.StartApp;
import com.zalmevik.smarthome.sdk.SpeakerStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static com.ms.smartsoundbox.AppStart.await;
import static org.junit.Assert.assertTrue;

/** J17: now playing shows the speaker's volume; the volume and play buttons command the speaker. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartApp.class)
public class MusicDetailTimeingActivityTest {

    @Test
    public void volumeUpAndPlayReachTheSpeaker() throws Exception {
        AppStart.signIn();
        AppStart.bindSpeaker();
        MusicDetailTimeingActivity a = Robolectric.buildActivity(MusicDetailTimeingActivity.class).setup().get();
        SeekBar volume = a.findViewById(R.id.seekbar_volumn);
        assertTrue("status volume shown", await(() -> volume.getProgress() == 50, 10000));
        a.findViewById(R.id.btn_volumn_up).performClick();
        assertTrue("volume +5", await(() -> SpeakerStandIn.get().value(30) == 55, 10000));
        a.findViewById(R.id.btn_play).performClick();
        assertTrue("playing", await(() -> SpeakerStandIn.get().value(25) == 1, 10000));
    }
}
