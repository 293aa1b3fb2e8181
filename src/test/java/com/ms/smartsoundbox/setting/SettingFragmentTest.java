/*
 * Tests the "me" tab of the home page. After sign-in and binding, it waits for the speaker's
 * connected state and version, checks the masked nickname, and taps five rows, each of which must
 * start its screen. The feedback row's URL must carry the account token. row finds a visible word
 * and climbs to the view that takes taps. A second test checks that destroying the home page
 * removes SettingFragment from the BabyInfo listener list.
 */
package com.ms.smartsoundbox.setting;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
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

/** The "me" tab shows the signed-in account and the bound speaker, and leads to each me-screen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartApp.class)
public class SettingFragmentTest {

    @Test
    public void meTabShowsAccountAndLeadsToScreens() throws Exception {
        AppStart.signIn();
        AppStart.bindSpeaker();
        final HomaPageActivity a = Robolectric.buildActivity(HomaPageActivity.class).setup().get();
        final FragmentTabHost host = a.findViewById(android.R.id.tabhost);
        // The tabs load asynchronously; switching before four exist could select a tab that isn't
        // there yet.
        assertTrue(await(() -> HomaPageActivityTest.tabTitles(host).size() == 4, 10000));
        host.setCurrentTab(3);
        final SmartHomeMgrJhl speaker = SmartHomeMgrJhl.getInstance(a);
        // All three must hold together: a speaker present, its version equal to
        // SpeakerStandIn.VERSION, and the wifi label showing 已连接.
        assertTrue(await(() -> speaker.soundboxExist() && speaker.getSoundBoxVersion() == SpeakerStandIn.VERSION
                && "已连接".contentEquals(((TextView) a.findViewById(R.id.tv_wifi)).getText()), 10000));
        // the cloud's nickname is the mobile number, shown masked
        assertEquals("138****0000", ((TextView) a.findViewById(R.id.tv_user_name)).getText().toString());
        // each row is found by its word and is the tappable row that holds it
        String[] rows = {"语音备忘", "对话记录", "闹钟", "习惯养成", "建议反馈"};
        // screens matches rows by index, so the two arrays must keep the same order and length.
        String[] screens = {"voicememo.VoiceMemoActivity", "sessionlog.SessionLogActivity",
                "clock.version_type.ClockTypeActivity", "habit.HabitActivity", "web.WebViewActivity"};
        Intent next = null;
        for (int i = 0; i < rows.length; i++) {
            View row = row(a.getWindow().getDecorView(), rows[i]);
            // A height above zero means the row has actually been laid out, not just found in the
            // tree.
            assertTrue(rows[i], row != null && row.getHeight() > 0);
            row.performClick();
            // getNextStartedActivity takes the intent out of the queue, so each pass reads only
            // the screen its own click started.
            next = shadowOf(a).getNextStartedActivity();
            assertEquals("com.ms.smartsoundbox." + screens[i], next.getComponent().getClassName());
        }
        // the feedback page is opened for the signed-in account
        assertTrue(next.getStringExtra("Url").endsWith("token=" + Fly2tvApplication.getToken()));
        assertTrue(Fly2tvApplication.getToken().startsWith("tk"));
    }

    /** The shown tappable view that holds the text {@code word}. */
    private static View row(View v, String word) {
        // A hidden view prunes its whole subtree, so words on other tabs cannot match.
        if (!v.isShown()) {
            return null;
        }
        if (v instanceof TextView && word.contentEquals(((TextView) v).getText())) {
            // Walks up to the first clickable ancestor; reaching a parent that is not a View
            // yields null.
            while (v != null && !v.isClickable()) {
                v = v.getParent() instanceof View ? (View) v.getParent() : null;
            }
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View r = row(((ViewGroup) v).getChildAt(i), word);
                if (r != null) {
                    return r;
                }
            }
        }
        return null;
    }

    @Test // a closed home page leaves its "me" tab no longer with the shared baby info
    public void closedHomePageLeavesMeTabNotWithBabyInfo() throws Exception {
        AppStart.signIn();
        // The controller is kept so the test can walk the activity through pause, stop and destroy
        // itself.
        org.robolectric.android.controller.ActivityController<HomaPageActivity> home = Robolectric.buildActivity(HomaPageActivity.class).setup();
        final FragmentTabHost host = home.get().findViewById(android.R.id.tabhost);
        assertTrue(await(() -> HomaPageActivityTest.tabTitles(host).size() == 4, 10000));
        // Selecting the me tab creates SettingFragment, which must appear in BabyInfo's listChange
        // list before the close.
        host.setCurrentTab(3);
        // Reflection reads the singleton's private list; the same list object is counted again
        // after destroy.
        java.util.List<?> listeners = org.robolectric.util.ReflectionHelpers.getField(com.ms.smartsoundbox.baby.BabyInfo.getInstance(), "listChange");
        assertTrue(await(() -> listeners.stream().anyMatch(l -> l instanceof SettingFragment), 10000));
        home.pause().stop().destroy();
        assertEquals(0, listeners.stream().filter(l -> l instanceof SettingFragment).count());
    }
}
