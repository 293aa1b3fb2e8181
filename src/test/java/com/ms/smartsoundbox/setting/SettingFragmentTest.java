package com.ms.smartsoundbox.setting;

import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.FragmentTabHost;

import com.ms.smartsoundbox.AppStart;
import com.ms.smartsoundbox.R;
import com.ms.smartsoundbox.StartApp;
import com.ms.smartsoundbox.cloud.SmartHomeMgrJhl;
import com.ms.smartsoundbox.homepage.HomaPageActivity;
import com.ms.smartsoundbox.homepage.HomaPageActivityTest;
import com.zalmevik.ms.fly2tv.Fly2tvApplication;
import com.zalmevik.smarthome.sdk.SpeakerStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static com.ms.smartsoundbox.AppStart.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J24: the "me" tab shows the signed-in account and the bound speaker, and leads to each me-screen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartApp.class)
public class SettingFragmentTest {

    @Test
    public void meTabShowsAccountAndLeadsToScreens() throws Exception {
        AppStart.signIn();
        AppStart.bindSpeaker();
        final HomaPageActivity a = Robolectric.buildActivity(HomaPageActivity.class).setup().get();
        final FragmentTabHost host = a.findViewById(android.R.id.tabhost);
        assertTrue(await(() -> HomaPageActivityTest.tabTitles(host).size() == 4, 10000));
        host.setCurrentTab(3);
        final SmartHomeMgrJhl speaker = SmartHomeMgrJhl.getInstance(a);
        assertTrue(await(() -> speaker.soundboxExist() && speaker.getSoundBoxVersion() == SpeakerStandIn.VERSION
                && "已连接".contentEquals(((TextView) a.findViewById(R.id.tv_wifi)).getText()), 10000));
        // the cloud's nickname is the mobile number, shown masked
        assertEquals("138****0000", ((TextView) a.findViewById(R.id.tv_user_name)).getText().toString());
        int[] rows = {R.id.layout_voice_memo, R.id.layout_session_log, R.id.layout_clock, R.id.layout_feedback};
        String[] screens = {"voicememo.VoiceMemoActivity", "sessionlog.SessionLogActivity",
                "clock.version_type.ClockTypeActivity", "web.WebViewActivity"};
        Intent next = null;
        for (int i = 0; i < rows.length; i++) {
            a.findViewById(rows[i]).performClick();
            next = shadowOf(a).getNextStartedActivity();
            assertEquals("com.ms.smartsoundbox." + screens[i], next.getComponent().getClassName());
        }
        // the feedback page is opened for the signed-in account
        assertTrue(next.getStringExtra("Url").endsWith("token=" + Fly2tvApplication.getToken()));
        assertTrue(Fly2tvApplication.getToken().startsWith("tk"));
    }
}
