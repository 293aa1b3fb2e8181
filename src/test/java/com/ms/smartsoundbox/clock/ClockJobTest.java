/*
 * Tests the alarm screens under Robolectric, from the me tab or opened directly. openAlarms binds
 * a speaker with a given firmware version: ver_migu_only leads to ClockActivity and
 * SpeakerStandIn.VERSION to ClockTypeActivity. The add flow goes addTyped, then popup and popupRow
 * for the cloud-filled choice lists, then saved, which must run on an open add page. saved sets
 * every Monday at hour 7, saves, and checks the list, the cloud's "AlarmClock" favourites and the
 * speaker's clocks. The helpers keep no state of their own; what they check lives in the cloud and
 * speaker records read by stored() and SpeakerStandIn.get().
 */
package com.ms.smartsoundbox.clock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentTabHost;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.hmct.cloud.sdk.CloudStandIn;
import com.ms.smartsoundbox.AppStart;
import com.ms.smartsoundbox.R;
import com.ms.smartsoundbox.StartApp;
import com.ms.smartsoundbox.VersionConstants;
import com.ms.smartsoundbox.base.BaseActivity;
import com.ms.smartsoundbox.clock.version_original.ClockActivity;
import com.ms.smartsoundbox.clock.version_type.ClockTypeActivity;
import com.ms.smartsoundbox.cloud.SmartHomeMgrJhl;
import com.ms.smartsoundbox.homepage.HomaPageActivity;
import com.ms.smartsoundbox.homepage.HomaPageActivityTest;
import com.ms.smartsoundbox.utils.HiCloudSDKWrapper;
import com.zalmevik.ms.fly2tv.account.SignonManager;
import com.ms.smartsoundbox.widget.selectPopup.WheelPicker;
import com.zalmevik.smarthome.sdk.SpeakerStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The me tab opens the alarm screen the speaker's firmware takes; alarms are stored and sent. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartApp.class)
public class ClockJobTest {

    /** Signs in, binds the speaker (of this firmware) and taps the alarm row of the me tab. */
    private static BaseActivity openAlarms(int version) throws Exception {
        AppStart.signIn();
        // Sign-in completes asynchronously; the version and binding below wait until SignonManager
        // reports the login.
        assertTrue(AppStart.await(() -> SignonManager.getInstance().isLogin(), 10000));
        // Set before binding, so the speaker that gets bound reports this firmware version.
        SpeakerStandIn.get().setVersion(version);
        AppStart.bindSpeaker();
        HomaPageActivity home = Robolectric.buildActivity(HomaPageActivity.class).setup().get();
        FragmentTabHost host = home.findViewById(android.R.id.tabhost);
        // Index 3 is only switched to once the four tab titles exist; this wait's result is not
        // asserted.
        AppStart.await(() -> HomaPageActivityTest.tabTitles(host).size() == 4, 10000);
        host.setCurrentTab(3);
        // the me tab looks the speaker up again (its version is the default meanwhile)
        SmartHomeMgrJhl mgr = SmartHomeMgrJhl.getInstance(home);
        // This first wait catches the reset to the default version that the me tab's new lookup
        // causes. Without it, the check below could pass on the old value before the reset and the
        // click would read the wrong version.
        AppStart.await(() -> mgr.getSoundBoxVersion() != version, 3000);
        assertTrue(AppStart.await(() -> mgr.soundboxExist() && mgr.getSoundBoxVersion() == version, 10000));
        // Cleared so the activity taken next is the alarm screen launched by the clock row.
        shadowOf(AppStart.app()).clearNextStartedActivities();
        home.findViewById(R.id.layout_clock).performClick();
        return AppStart.open(shadowOf(home).getNextStartedActivity());
    }

    private static List<JsonObject> stored() {
        // The alarms the cloud holds for the VIP caller under the "AlarmClock" type; each record
        // carries the alarm in "passback" and its "program_id".
        return CloudStandIn.favourites(CloudStandIn.caller(HiCloudSDKWrapper.setVIPPublic()), "AlarmClock");
    }

    private static void saved(BaseActivity a) throws Exception {
        // cb_1 is a toggle, so calling saved while editing an alarm that is already on Mondays
        // would switch Monday off.
        a.findViewById(R.id.cb_1).performClick(); // every Monday
        ((WheelPicker) a.findViewById(R.id.np_hour)).setSelected(7);
        a.findViewById(R.id.btn_save).performClick();
        // The toast is awaited and then asserted separately, so a timeout fails with the actual
        // toast text in the message.
        AppStart.await(() -> "新增闹钟成功".equals(ShadowToast.getTextOfLatestToast()), 10000);
        assertEquals("新增闹钟成功", ShadowToast.getTextOfLatestToast());
        // Expects exactly one row and one stored alarm, so saved assumes the account has no alarm
        // before it runs.
        assertTrue(AppStart.await(() -> ((RecyclerView) a.findViewById(R.id.rv_clock)).getAdapter().getItemCount() == 1, 10000));
        assertEquals(1, stored().size());
        assertEquals(7, stored().get(0).getAsJsonObject("passback").get("hour").getAsInt());
        int id = stored().get(0).get("program_id").getAsInt();
        // The id the cloud gave the alarm must also reach the speaker's clock list, within 5 s.
        assertTrue(AppStart.await(() -> SpeakerStandIn.get().clocks.contains(id), 5000));
    }

    /** From the typed alarm list: add, pick the theme page's type (0 normal, 2 news), on to the add page. */
    private static void addTyped(BaseActivity a, int type) throws Exception {
        // The button may appear only once the screen finishes loading; this wait is not asserted,
        // so a missing button fails at the click.
        AppStart.await(() -> a.findViewById(R.id.btn_right) != null, 5000);
        a.findViewById(R.id.btn_right).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((androidx.viewpager.widget.ViewPager) a.findViewById(R.id.vp_type)).setCurrentItem(type);
        a.findViewById(R.id.btn_bottom).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a row of the add page until its popup list shows (its choices come from the cloud). */
    private static void popup(BaseActivity a, int row) throws Exception {
        assertTrue(AppStart.await(() -> {
            // The click is repeated on every poll because the list's choices come from the cloud;
            // a click before they arrive shows no dialog.
            a.findViewById(row).performClick();
            return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
        }, 5000));
    }

    /** Row i of the latest popup list, bound as the list binds it. */
    @SuppressWarnings("unchecked")
    private static View popupRow(int i) {
        RecyclerView rows = ShadowDialog.getLatestDialog().findViewById(R.id.recycler_select_data);
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) rows.getAdapter();
        // A fresh holder is created and bound through the adapter itself, so the row and the
        // listeners its binding sets exist without laying out the dialog's list.
        RecyclerView.ViewHolder row = adapter.createViewHolder(rows, adapter.getItemViewType(i));
        adapter.bindViewHolder(row, i);
        return row.itemView;
    }

    @Test
    public void olderSpeakerAddsAndDeletesAnAlarm() throws Exception {
        BaseActivity a = openAlarms(VersionConstants.ver_migu_only);
        // The older firmware must lead to the original alarm screen, not the typed one.
        assertTrue(a instanceof ClockActivity);
        AppStart.await(() -> a.findViewById(R.id.btn_right) != null, 5000);
        a.findViewById(R.id.btn_right).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        saved(a);

        RecyclerView list = a.findViewById(R.id.rv_clock);
        list.measure(0, 0);
        // Measuring and laying out the list creates its child views; without this, getChildAt(0)
        // has no row to press.
        list.layout(0, 0, 1080, 1920);
        list.getChildAt(0).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The long-press popup's content view is the delete action; the alarm must leave both the
        // cloud and the speaker.
        shadowOf(AppStart.app()).getLatestPopupWindow().getContentView().performClick();
        assertTrue(AppStart.await(() -> stored().isEmpty() && SpeakerStandIn.get().clocks.isEmpty(), 10000));
    }

    @Test
    public void olderSpeakerAlarmMadeOneOffStaysSoAcrossTheThemePage() throws Exception {
        BaseActivity a = openAlarms(VersionConstants.ver_migu_only);
        AppStart.await(() -> a.findViewById(R.id.btn_right) != null, 5000);
        a.findViewById(R.id.btn_right).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        saved(a);

        RecyclerView list = a.findViewById(R.id.rv_clock);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        // A plain click on the row opens that alarm for editing instead of adding a new one.
        list.getChildAt(0).performClick(); // edit it
        shadowOf(Looper.getMainLooper()).idle();
        // Clicking cb_1 again unticks Monday, which leaves no repeat day.
        a.findViewById(R.id.cb_1).performClick(); // no longer every Monday
        a.findViewById(R.id.layout_theme).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        EditText theme = a.findViewById(R.id.et_theme);
        theme.setText("起床");
        // The theme is confirmed with the keyboard's done action, which returns to the edit page.
        theme.onEditorAction(EditorInfo.IME_ACTION_DONE);
        shadowOf(Looper.getMainLooper()).idle();
        ((WheelPicker) a.findViewById(R.id.np_hour)).setSelected(23);
        ((WheelPicker) a.findViewById(R.id.np_minute)).setSelected(59);
        a.findViewById(R.id.btn_save).performClick();
        assertTrue(AppStart.await(() -> "修改闹钟成功".equals(ShadowToast.getTextOfLatestToast()), 10000));
        // days 0 shows that the untick made before visiting the theme page survived the round trip
        // and the save.
        assertEquals(0, stored().get(0).getAsJsonObject("passback").get("days").getAsInt());
    }

    @Test
    public void typedSpeakerAddsANewsAlarmAndSwitchesItOff() throws Exception {
        BaseActivity a = openAlarms(SpeakerStandIn.VERSION);
        // The version SpeakerStandIn reports by default leads to the typed alarm screen.
        assertTrue(a instanceof ClockTypeActivity);
        addTyped(a, 2); // news
        popup(a, R.id.layout_news);
        ViewGroup topic = (ViewGroup) popupRow(1); // just the topic's name and its check mark
        // The topic row holds just two children, its name and its check mark, with no extra
        // controls.
        assertEquals(2, topic.getChildCount());
        assertEquals("财经新闻", ((TextView) topic.findViewById(R.id.tv_content)).getText().toString());
        assertNotNull(topic.findViewById(R.id.iv_checkbox).getBackground());
        topic.performClick();
        // Tapping the row both closes the list and writes the topic into the add page's news
        // field.
        assertEquals("财经新闻", ((TextView) a.findViewById(R.id.tv_news)).getText().toString());
        saved(a);
        JsonObject clock = stored().get(0).getAsJsonObject("passback");
        // The stored clockType equals the pager page picked in addTyped, 2 for news.
        assertEquals(2, clock.get("clockType").getAsInt());
        assertEquals("财经新闻", clock.get("newsName").getAsString());

        RecyclerView list = a.findViewById(R.id.rv_clock);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        // The switch is found inside the first laid-out row; turning it off must set enabled to 0
        // in the cloud's record.
        View sw = list.getChildAt(0).findViewById(R.id.iv_switch_clock);
        sw.performClick();
        assertTrue(AppStart.await(() -> stored().get(0).getAsJsonObject("passback").get("enabled").getAsInt() == 0, 10000));
    }

    @Test
    public void typedAlarmRingsAToneChosenAfterAPreview() throws Exception {
        String url = "http://api.cloud.example/tones/4102.mp3";
        // Registers a 3000 ms clip for the tone's URL so the shadow player can load it; the same
        // URL must end up as the saved tonesUrl.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(3000, 0));
        AppStart.signIn();
        AppStart.bindSpeaker();
        ClockTypeActivity a = AppStart.open(new Intent(AppStart.app(), ClockTypeActivity.class));
        addTyped(a, 0); // a normal alarm
        popup(a, R.id.layout_tones);
        View tone = popupRow(1);
        // The tone is previewed first and then chosen, so choosing must still work while a preview
        // has a player open.
        tone.findViewById(R.id.ibtn_try_hear).performClick();
        tone.performClick();
        assertEquals("轻快钢琴", ((TextView) a.findViewById(R.id.tv_tones)).getText().toString());
        saved(a);
        JsonObject clock = stored().get(0).getAsJsonObject("passback");
        assertEquals("轻快钢琴", clock.get("tones").getAsString());
        assertEquals(url, clock.get("tonesUrl").getAsString());
    }

    @Test
    public void typedAlarmPreviewPlaysTheTone() throws Exception {
        String url = "http://api.cloud.example/tones/4102.mp3";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(3000, 0));
        List<MediaPlayer> players = new ArrayList<>();
        // Every player created is recorded, so the test can check that the preview makes exactly
        // one and that it is playing.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        AppStart.signIn();
        AppStart.bindSpeaker();
        ClockTypeActivity a = AppStart.open(new Intent(AppStart.app(), ClockTypeActivity.class));
        addTyped(a, 0);
        popup(a, R.id.layout_tones);
        popupRow(1).findViewById(R.id.ibtn_try_hear).performClick();
        assertEquals(1, players.size());
        assertTrue(players.get(0).isPlaying());
        // Choosing the row closes the list, so the test does not end with the dialog and its
        // preview still open.
        popupRow(1).performClick(); // chosen, which closes the list
    }

    @Test
    public void typedAlarmKeepsItsTypeWhenThePhoneComesBack() throws Exception {
        AppStart.signIn();
        AppStart.bindSpeaker();
        // The controller is kept so the lifecycle can be driven by hand after the screen is shown.
        ActivityController<ClockTypeActivity> screen = Robolectric.buildActivity(ClockTypeActivity.class,
                new Intent(AppStart.app(), ClockTypeActivity.class));
        ClockTypeActivity a = AppStart.show(screen);
        addTyped(a, 0); // a normal alarm
        ((androidx.viewpager.widget.ViewPager) a.findViewById(R.id.vp_type)).setCurrentItem(2); // swiped to news
        // Pause through resume is what leaving the app and coming back does; the pager must still
        // be on page 2 afterwards.
        screen.pause().stop().restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, ((androidx.viewpager.widget.ViewPager) a.findViewById(R.id.vp_type)).getCurrentItem());
    }

    @Test
    public void typedNewsAlarmKeepsTopicAndVolumeAcrossTheThemePage() throws Exception {
        AppStart.signIn();
        AppStart.bindSpeaker();
        ClockTypeActivity a = AppStart.open(new Intent(AppStart.app(), ClockTypeActivity.class));
        addTyped(a, 2); // news
        popup(a, R.id.layout_news);
        popupRow(1).performClick(); // 财经新闻
        a.findViewById(R.id.layout_volume).performClick();
        WheelPicker wheel = ShadowDialog.getLatestDialog().findViewById(R.id.pick_data);
        // A touch going down at y 100000 and up at 0 is a drag far past the wheel's end, which the
        // file's comment says stops at 100.
        wheel.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 100000, 0));
        wheel.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0)); // to the end: 100
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ensure).performClick();
        a.findViewById(R.id.layout_theme).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        EditText theme = a.findViewById(R.id.et_theme);
        theme.setText("早间财经");
        theme.onEditorAction(EditorInfo.IME_ACTION_DONE);
        shadowOf(Looper.getMainLooper()).idle();
        saved(a);
        JsonObject clock = stored().get(0).getAsJsonObject("passback");
        assertEquals("早间财经", clock.get("name").getAsString());
        assertEquals("财经新闻", clock.get("newsName").getAsString());
        // Name, topic and volume are all checked, since each was set on a different page or dialog
        // before the save.
        assertEquals(100, clock.get("volume").getAsInt());
    }
}
