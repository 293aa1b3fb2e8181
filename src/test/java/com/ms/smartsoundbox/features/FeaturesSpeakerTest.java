package com.ms.smartsoundbox.features;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.hmct.cloud.sdk.CloudStandIn;
import com.ms.smartsoundbox.AppStart;
import com.ms.smartsoundbox.R;
import com.ms.smartsoundbox.cloud.SmartHomeMgrJhl;
import com.ms.smartsoundbox.setting.childMode.ChildModeActivity;
import com.ms.smartsoundbox.setting.night.NightModeActivity;
import com.ms.smartsoundbox.setting.nowakeup.NoWakeupSettingActivity;
import com.ms.smartsoundbox.utils.HiCloudSDKWrapper;
import com.zalmevik.smarthome.sdk.SpeakerStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import com.ms.smartsoundbox.StartApp;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * No-wake-up, child and night mode with a bound speaker (the me tab's rows open these screens): each shows the stored state,
 * a change is stored in the cloud record and/or sent to the speaker, and the result is shown.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartApp.class)
public class FeaturesSpeakerTest {

    private static int drawn(ImageView v) {
        return shadowOf(v.getDrawable()).getCreatedFromResId();
    }

    /** The first stored record's passback of the signed-in account. */
    private static JsonObject stored(String type) {
        return CloudStandIn.favourites(CloudStandIn.caller(HiCloudSDKWrapper.setVIPPublic()), type).get(0).getAsJsonObject("passback");
    }

    /** The speaker's mode digit (box_state: timer, child, collect, habit, light, no-wake-up, update). */
    private static int mode(int digit) {
        return SpeakerStandIn.get().value(37) / (int) Math.pow(10, 6 - digit) % 10;
    }

    /** Drags a wheel far up: it stops on its last item. */
    private static void spinToEnd(View wheel) {
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 10000, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    @Test // child mode on, then off again
    public void childModeSwitchesOnAndOff() throws Exception {
        AppStart.signIn();
        AppStart.bindSpeaker();
        SmartHomeMgrJhl.getInstance(AppStart.app()).isSoundBoxOnline(); // as the home page does
        final ChildModeActivity activity = AppStart.open(new Intent(AppStart.app(), ChildModeActivity.class));
        final ImageView sw = activity.findViewById(R.id.iv_switch);
        AppStart.await(() -> drawn(sw) == R.drawable.switch_off, 5000);
        sw.performClick();
        AppStart.await(() -> "儿童模式设置成功".equals(ShadowToast.getTextOfLatestToast()), 15000);
        assertEquals("儿童模式设置成功", ShadowToast.getTextOfLatestToast());
        assertTrue(AppStart.await(() -> drawn(sw) == R.drawable.switch_on, 10000));
        assertEquals(1, stored("AIBoxChildMode").get("enable").getAsInt());
        assertEquals(1, mode(1));
        ShadowToast.reset();
        sw.performClick(); // and off again
        // the speaker's change push can reload the switch before the command's answer brings the toast
        assertTrue(AppStart.await(() -> drawn(sw) == R.drawable.switch_off, 15000));
        assertTrue(AppStart.await(() -> "儿童模式设置成功".equals(ShadowToast.getTextOfLatestToast()), 15000));
        assertEquals(0, stored("AIBoxChildMode").get("enable").getAsInt());
        assertEquals(0, mode(1));
    }

    @Test // child mode without a bound speaker: the switch offers to bind one and stores nothing
    public void childModeWithoutSpeakerAsksToBind() throws Exception {
        AppStart.signIn();
        ChildModeActivity activity = AppStart.open(new Intent(AppStart.app(), ChildModeActivity.class));
        activity.findViewById(R.id.iv_switch).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d != null && d.isShowing());
        assertTrue(CloudStandIn.favourites(CloudStandIn.caller(HiCloudSDKWrapper.setVIPPublic()), "AIBoxChildMode").isEmpty());
    }

    @Test // no wake-up: the speaker's continuous dialogue is shown on; the switch turns it off on the speaker
    public void noWakeupSwitchesOff() throws Exception {
        AppStart.signIn();
        AppStart.bindSpeaker();
        SpeakerStandIn.get().command("[{\"cmdId\":34,\"cmdParm\":10}]"); // turned on elsewhere
        NoWakeupSettingActivity a = AppStart.open(new Intent(AppStart.app(), NoWakeupSettingActivity.class));
        ImageView sw = a.findViewById(R.id.companion_nowake_switch);
        assertTrue(AppStart.await(() -> drawn(sw) == R.drawable.switch_on, 5000));
        sw.performClick();
        View loading = a.findViewById(R.id.loading);
        assertTrue(AppStart.await(() -> loading.getVisibility() != View.VISIBLE, 15000)); // the speaker confirmed
        assertEquals(R.drawable.switch_off, drawn(sw));
        assertEquals(2, mode(5));
    }

    @Test // night mode switched on, then the window set to the same day's 21:00-23:59
    public void nightModeOnAndWindow() throws Exception {
        AppStart.signIn();
        AppStart.bindSpeaker();
        NightModeActivity a = AppStart.open(new Intent(AppStart.app(), NightModeActivity.class));
        ImageView sw = a.findViewById(R.id.iv_switch);
        TextView time = a.findViewById(R.id.tv_time);
        assertTrue(AppStart.await(() -> "21:00 - 次日06:00".contentEquals(time.getText()), 5000));
        assertEquals(R.drawable.switch_off, drawn(sw));
        sw.performClick();
        assertTrue(AppStart.await(() -> "夜间模式设置成功".equals(ShadowToast.getTextOfLatestToast()), 15000));
        assertTrue(AppStart.await(() -> drawn(sw) == R.drawable.switch_on, 10000));
        assertEquals(1, stored("NightMode").get("enable").getAsInt());
        assertEquals(1, mode(4));

        ShadowToast.reset();
        a.findViewById(R.id.layout_time_setting).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        spinToEnd(d.findViewById(R.id.pick_down_1));
        spinToEnd(d.findViewById(R.id.pick_down_2));
        d.findViewById(R.id.btn_ensure).performClick();
        assertTrue(AppStart.await(() -> "21:00 - 23:59".contentEquals(time.getText()), 15000));
        assertEquals("夜间模式设置成功", ShadowToast.getTextOfLatestToast());
        JsonObject night = stored("NightMode");
        assertEquals(23, night.get("endHour").getAsInt());
        assertEquals(59, night.get("endMin").getAsInt());
        assertEquals(1, night.get("enable").getAsInt());
        assertEquals(300, SpeakerStandIn.get().lastNotice); // window changed (3), mode kept on
        assertEquals(1, mode(4));
    }
}
