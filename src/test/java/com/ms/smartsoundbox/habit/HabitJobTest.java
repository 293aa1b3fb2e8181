/*
 * Tests the habit screens with a signed-in account and, in the first test, a bound speaker. A
 * course is built step by step through HabitActivity's rows and dialogs. Each click is followed by
 * idling the main looper so that the next fragment or dialog exists before it is looked up.
 * Results are then read from three places: the cloud favourites of the signed-in caller, a digit
 * of the speaker's value 37, and the lists on the shown fragments. The second test follows a
 * recommended tile into the course form and the age tabs of the course pool.
 */
package com.ms.smartsoundbox.habit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;
import com.hmct.cloud.sdk.CloudStandIn;
import com.ms.smartsoundbox.AppStart;
import com.ms.smartsoundbox.R;
import com.ms.smartsoundbox.StartApp;
import com.ms.smartsoundbox.base.BaseRecyclerAdapter;
import com.ms.smartsoundbox.entity.Tile;
import com.ms.smartsoundbox.habit.fragment.BabyHabitFragment;
import com.ms.smartsoundbox.utils.HiCloudSDKWrapper;
import com.zalmevik.smarthome.sdk.SpeakerStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A course set up on the week view is stored, sent to the speaker, switched on, listed and deleted; then habits are switched off. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartApp.class)
public class HabitJobTest {

    /**
     * Runs only the main-looper tasks that are due now; the clock does not move.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Opens the row's text editor, types the words and saves. An idle after each click lets the
     * editor appear and then close.
     */
    private static void words(HabitActivity a, int row, String text) {
        a.findViewById(row).performClick();
        idle();
        ((EditText) a.findViewById(R.id.et_content)).setText(text);
        a.findViewById(R.id.btn_save).performClick();
        idle();
    }

    /**
     * Every stored favourite of the given type for the signed-in account, in the order the SDK
     * returns them.
     */
    private static List<JsonObject> stored(String type) {
        return CloudStandIn.favourites(CloudStandIn.caller(HiCloudSDKWrapper.setVIPPublic()), type);
    }

    @Test
    public void courseSavedSwitchedOnAndListed() throws Exception {
        AppStart.signIn();
        AppStart.bindSpeaker();
        HabitActivity a = AppStart.open(new Intent(AppStart.app(), HabitActivity.class));
        idle();
        ((ViewPager) a.findViewById(R.id.vp_essence)).setCurrentItem(1);
        idle();
        a.findViewById(R.id.btn_add).performClick();
        idle();
        words(a, R.id.layout_begin_words, "宝贝，该刷牙啦");
        words(a, R.id.layout_end_words, "宝贝真棒");
        a.findViewById(R.id.layout_course_cycle).performClick();
        final Dialog cycle = ShadowDialog.getLatestDialog();
        // Selects every weekday, then closes the cycle dialog with back.
        cycle.findViewById(R.id.layout_select_all).performClick();
        cycle.findViewById(R.id.btn_back).performClick();
        a.findViewById(R.id.layout_course_time).performClick();
        // Accepts the time dialog's preset time.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ensure).performClick();
        a.findViewById(R.id.btn_save).performClick();

        // Saving asks whether to switch habits on; the wait lasts until that dialog, with its
        // right button, is the latest one.
        assertTrue(AppStart.await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_right) != null, 10000));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_right).performClick(); // switch habits on
        assertTrue(AppStart.await(() -> "习惯养成开启成功".equals(ShadowToast.getTextOfLatestToast()), 10000));
        JsonObject course = stored("HabitContent").get(0).getAsJsonObject("passback");
        assertEquals("宝贝，该刷牙啦", course.get("beginWords").getAsString());
        // Selecting all days gives 0x7f = 127: seven low bits, one per weekday.
        assertEquals(0x7f, course.get("playCycle").getAsInt());
        assertEquals(1, stored("HabitStatus").get(0).getAsJsonObject("passback").get("enable").getAsInt());
        // Padding to seven digits keeps leading zeros, so charAt(3) is always the fourth digit;
        // for example, 1000 becomes "0001000", whose fourth character is '1'.
        assertEquals('1', String.format("%07d", SpeakerStandIn.get().value(37)).charAt(3)); // habit mode on

        idle();
        // Takes the first visible BabyHabitFragment among the child fragments of the habit page.
        // get() throws if none is shown.
        View day = a.getSupportFragmentManager().findFragmentByTag("habitFragment").getChildFragmentManager().getFragments()
                .stream().filter(f -> f instanceof BabyHabitFragment && AppStart.seen(f.getView())).findFirst().get().getView();
        RecyclerView list = day.findViewById(R.id.recycler_course_content);
        assertTrue(AppStart.await(() -> list.getAdapter().getItemCount() == 1, 10000));
        assertTrue(AppStart.await(() -> AppStart.seen(AppStart.withWord(day, "删除")) && AppStart.seen(AppStart.withWord(day, "添加")), 5000)); // on a small screen
        AppStart.withWord(day, "删除").performClick();
        // Deleting must clear both the cloud record and the list.
        assertTrue(AppStart.await(() -> stored("HabitContent").isEmpty() && list.getAdapter().getItemCount() == 0, 10000));

        a.findViewById(R.id.btn_right).performClick(); // the on/off page switches habits off again
        idle();
        // The button reading the close text shows that the page sees habits as on.
        assertTrue(AppStart.await(() -> a.getString(R.string.close_baby_habit_formation)
                .equals(((TextView) a.findViewById(R.id.btn_swtch)).getText().toString()), 5000));
        a.findViewById(R.id.btn_swtch).performClick();
        assertTrue(AppStart.await(() -> "习惯养成设置成功".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertEquals(0, stored("HabitStatus").get(0).getAsJsonObject("passback").get("enable").getAsInt());
        // The same fourth digit must go back to '0'.
        assertEquals('0', String.format("%07d", SpeakerStandIn.get().value(37)).charAt(3));
    }

    /**
     * Looks up the id inside whatever fragment main_fragment holds at the time, not in the whole
     * activity.
     */
    private static View shown(HabitActivity a, int id) {
        return a.getSupportFragmentManager().findFragmentById(R.id.main_fragment).getView().findViewById(id);
    }

    private static String text(HabitActivity a, int id) {
        return ((TextView) shown(a, id)).getText().toString();
    }

    @SuppressWarnings("unchecked")
    private static List<String> titles(Fragment page) {
        List<String> titles = new ArrayList<>();
        RecyclerView list = page.getView().findViewById(R.id.recycler_content);
        // The adapter is cast unchecked to Tile data so that each tile's title can be read.
        for (Tile t : ((BaseRecyclerAdapter<Tile>) list.getAdapter()).getData()) {
            titles.add(t.showInfo.title);
        }
        return titles;
    }

    /** A habit added from 推荐 takes the tile's schedule and words; each age tab of the course pool lists its own courses. */
    @Test
    public void recommendedHabitKeepsItsScheduleAndAgesDiffer() throws Exception {
        AppStart.signIn();
        HabitActivity a = AppStart.open(new Intent(AppStart.app(), HabitActivity.class));
        idle();
        RecyclerView tiles = (RecyclerView) shown(a, R.id.recycler_content); // the 推荐 page
        assertTrue(AppStart.await(() -> tiles.getAdapter().getItemCount() == 3, 10000));
        // A measure spec of 0 means UNSPECIFIED. Laying out at 1080 × 1920 then creates the rows
        // that getChildAt reads.
        tiles.measure(0, 0);
        tiles.layout(0, 0, 1080, 1920);
        tiles.getChildAt(0).findViewById(R.id.tv_add).performClick(); // 晚安故事
        idle();
        assertEquals("晚安故事", text(a, R.id.tv_play_course));
        assertEquals("20:30", text(a, R.id.tv_course_time));
        assertEquals("每天", text(a, R.id.tv_course_cycle));
        assertEquals("2集", text(a, R.id.tv_course_num));
        assertEquals("宝贝，该睡觉啦", text(a, R.id.tv_begin_words));

        // Opens the course pool in main_fragment in place of the form.
        shown(a, R.id.layout_play_course).performClick();
        idle();
        Fragment pool = a.getSupportFragmentManager().findFragmentById(R.id.main_fragment);
        // Waits until both age pages exist and the second has loaded titles, so the checks below
        // do not read an empty page.
        assertTrue(AppStart.await(() -> pool.getChildFragmentManager().getFragments().size() >= 2
                && !titles(pool.getChildFragmentManager().getFragments().get(1)).isEmpty(), 10000));
        List<Fragment> ages = pool.getChildFragmentManager().getFragments(); // 0-3岁, 3-6岁
        assertEquals(Arrays.asList("晚安故事"), titles(ages.get(0)));
        // The 3-6岁 tab lists 三字经 as well as 晚安故事, while 0-3岁 lists only 晚安故事.
        assertEquals(Arrays.asList("晚安故事", "三字经"), titles(ages.get(1)));
    }
}
