package com.ms.smartsoundbox.features;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;

import com.ms.smartsoundbox.AppStart;
import com.ms.smartsoundbox.R;
import com.ms.smartsoundbox.cloud.SmartHomeMgrJhl;
import com.ms.smartsoundbox.setting.childMode.ChildModeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import com.ms.smartsoundbox.StartApp;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** J11 with a bound speaker: the switch stores the record, tells the speaker and shows the result. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartApp.class)
public class FeaturesSpeakerTest {

    @Test
    public void childModeSwitchesOn() throws Exception {
        AppStart.signIn();
        AppStart.bindSpeaker();
        SmartHomeMgrJhl.getInstance(AppStart.app()).isSoundBoxOnline(); // as the home page does
        final ChildModeActivity activity = AppStart.open(new Intent(AppStart.app(), ChildModeActivity.class));
        final ImageView sw = activity.findViewById(R.id.iv_switch);
        AppStart.await(() -> shadowOf(sw.getDrawable()).getCreatedFromResId() == R.drawable.switch_off, 5000);
        sw.performClick();
        AppStart.await(() -> "儿童模式设置成功".equals(ShadowToast.getTextOfLatestToast()), 15000);
        assertEquals("儿童模式设置成功", ShadowToast.getTextOfLatestToast());
        assertTrue(AppStart.await(() -> shadowOf(sw.getDrawable()).getCreatedFromResId() == R.drawable.switch_on, 10000));
    }
}
