package com.ms.smartsoundbox.skillcustom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.hmct.cloud.sdk.CloudStandIn;
import com.ms.smartsoundbox.AppStart;
import com.ms.smartsoundbox.R;
import com.ms.smartsoundbox.StartApp;
import com.ms.smartsoundbox.skillcustom.fragment.MySkillFragment;
import com.ms.smartsoundbox.skillcustom.fragment.RecommemendFragment;
import com.ms.smartsoundbox.skillcustom.widget.PopupMenuView;
import com.ms.smartsoundbox.skillcustom.widget.SkillViocePopup;
import com.zalmevik.cloud.LoopbackServer;
import com.zalmevik.ms.fly2tv.account.SignonManager;

import org.junit.After;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.List;

/** A recommended skill changed (phrase, recorded voice, weather), saved, listed and deleted. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartApp.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // the failed upload last: it leaves a half-sent request on the shared connection
public class SkillCustomJobTest {
    /**
     * Activity opened in openCustomSkills; page, shown, count and record all read it, so they work
     * only after that setup has run.
     */
    private SkillCustomActivity a;

    /**
     * The voice popup is reached through a static getInstance rather than through the activity, so
     * it is dismissed here to end any recorder a test left open.
     */
    @After
    public void closeRecorder() {
        SkillViocePopup.getInstance().dismiss(); // one app process per test
    }

    @Before
    public void openCustomSkills() throws Exception {
        // Sign-in comes first so the activity opens as a signed-in user; the permissions are
        // granted before it opens so recording and file writes need no prompt.
        AppStart.signIn();
        shadowOf(AppStart.app()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        a = AppStart.open(new Intent(AppStart.app(), SkillCustomActivity.class));
    }

    /**
     * Walks the child fragments of the fragment tagged "skillFragment" and returns the first of
     * the wanted class whose view already exists; null until then, which lets callers poll it with
     * await.
     */
    private <T extends Fragment> T page(Class<T> cls) {
        for (Fragment f : a.getSupportFragmentManager().findFragmentByTag("skillFragment").getChildFragmentManager().getFragments()) {
            if (cls.isInstance(f) && f.getView() != null) {
                return cls.cast(f);
            }
        }
        return null;
    }

    /**
     * Looks the id up in whichever fragment currently fills main_fragment, so the same call
     * reaches the change page, the phrase editor or the area list as the user moves between them.
     */
    private View shown(int id) {
        return a.getSupportFragmentManager().findFragmentById(R.id.main_fragment).getView().findViewById(id);
    }

    /** The first recommended skill ("我回家了": phrase and a text answer) opened for change. */
    private void modifyRecommended() throws Exception {
        // The recommended page is created asynchronously, so it is polled for before its list is
        // read.
        assertTrue(AppStart.await(() -> page(RecommemendFragment.class) != null, 5000));
        RecyclerView columns = page(RecommemendFragment.class).getView().findViewById(R.id.recycler_content);
        assertTrue(AppStart.await(() -> columns.getAdapter().getItemCount() == 2 && columns.getChildCount() > 0, 10000)); // 回家, 早安
        RecyclerView tiles = columns.getChildAt(0).findViewById(R.id.rv_skill_external);
        // The add button of the first tile in the first column opens that skill's change page; the
        // phrase list appearing in the main fragment marks it as shown.
        click(tiles.getChildAt(0).findViewById(R.id.btn_add));
        assertTrue(AppStart.await(() -> shown(R.id.recycler_say_box) != null, 5000));
    }

    /**
     * Item count of a list on the current main-fragment page, used to check how many phrases or
     * actions the skill holds.
     */
    private int count(int list) {
        return ((RecyclerView) shown(list)).getAdapter().getItemCount();
    }

    /** Holds the record button about a second; the recorder's file once it is written. */
    private File record() throws Exception {
        // Opens the action chooser, picks voice, then presses the record button with a DOWN event,
        // waits 1300 ms and releases it with an UP event timed 1300 ms later.
        click(shown(R.id.layout_to_do_add));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.layout_voice));
        Dialog voice = ShadowDialog.getLatestDialog();
        View button = voice.findViewById(R.id.iv_start_voice);
        long t = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // The condition never holds, so this only lets 1300 ms pass while the button is held.
        AppStart.await(() -> false, 1300);
        button.dispatchTouchEvent(MotionEvent.obtain(t, t + 1300, MotionEvent.ACTION_UP, 5, 5, 0));
        final File[] wav = new File[1];
        // Polls the cache directory for a record_*.wav and accepts it only once it equals the
        // popup's private mFile, read by reflection, so the file returned is the one the popup
        // will save.
        assertTrue(AppStart.await(() -> { // written, and handed over to the popup
            File[] f = a.getCacheDir().listFiles((d, n) -> n.startsWith("record_") && n.endsWith(".wav"));
            wav[0] = f != null && f.length > 0 ? f[0] : null;
            return wav[0] != null && wav[0].equals(ReflectionHelpers.getField(SkillViocePopup.getInstance(), "mFile"));
        }, 5000));
        return wav[0];
    }

    /**
     * Every tap in these tests goes through here, so each is followed by a fixed 100 ms pause.
     */
    private static void click(View v) throws Exception {
        v.performClick();
        AppStart.await(() -> false, 100); // the screen it opens
    }

    /**
     * Types into the editor page's content field and saves it, the path both the new and the
     * repeated phrase take.
     */
    private void edit(String text) throws Exception {
        ((EditText) shown(R.id.et_content)).setText(text);
        click(shown(R.id.btn_save));
    }

    @Test // phrase, recorded voice (uploaded to the object store) and weather saved; listed; deleted
    public void customSkillSavedListedDeleted() throws Exception {
        modifyRecommended();
        click(shown(R.id.layout_say_box_add));
        edit("我到家了");
        // The recommended phrase plus the one just saved.
        assertEquals(2, count(R.id.recycler_say_box));
        File wav = record();
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_save));
        assertTrue(AppStart.await(() -> count(R.id.recycler_to_do) == 2, 10000)); // text + recording
        click(shown(R.id.layout_to_do_add));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.layout_weather));
        click(shown(R.id.tv_address));
        RecyclerView areas = (RecyclerView) shown(R.id.rv_list);
        // Four provinces; index 3 is the one picked next, and its two cities replace the list.
        assertTrue(AppStart.await(() -> areas.getChildCount() == 4, 5000)); // provinces by code
        click(areas.getChildAt(3)); // 广东省
        assertTrue(AppStart.await(() -> areas.getChildCount() == 2, 5000));
        click(areas.getChildAt(0)); // 广州市
        click(shown(R.id.tv_time));
        click(((RecyclerView) shown(R.id.rv_list)).getChildAt(1)); // 明天
        click(shown(R.id.btn_save));
        // Text answer, recording and weather, in the order they were added.
        assertEquals(3, count(R.id.recycler_to_do));
        View page = shown(R.id.recycler_to_do).getRootView(); // the page scrolls to the add row and 确定
        assertTrue(AppStart.seen(AppStart.withWord(page, "音箱会做")) && AppStart.seen(AppStart.withWord(page, "确定")));
        click(AppStart.withWord(page, "确定"));
        assertTrue(AppStart.await(() -> "自定义技能设置成功".equals(ShadowToast.getTextOfLatestToast()), 10000));

        CloudStandIn.Customer me = CloudStandIn.byToken(SignonManager.getInstance().getSingonInfo().getToken());
        List<JsonObject> saved = CloudStandIn.favourites(me, "Skill");
        assertEquals(1, saved.size());
        JsonObject skill = saved.get(0).getAsJsonObject("passback");
        // Entry 1 of the input data is the new phrase, carrying idx 2; entries 1 and 2 of the
        // payload data are the recording and the weather action.
        JsonObject phrase = skill.getAsJsonObject("input").getAsJsonArray("data").get(1).getAsJsonObject();
        assertEquals("我到家了", phrase.get("content").getAsString());
        assertEquals(2, phrase.get("idx").getAsInt());
        JsonObject voice = skill.getAsJsonObject("payload").getAsJsonArray("data").get(1).getAsJsonObject();
        JsonObject weather = skill.getAsJsonObject("payload").getAsJsonArray("data").get(2).getAsJsonObject();
        assertEquals("广州市", weather.getAsJsonObject("params").get("city").getAsString());
        assertEquals("明天", weather.getAsJsonObject("params").get("date").getAsString());
        // The object-store favourite ties the upload to the skill: its program_id is the
        // recording's record_id, its url is the loopback server's /ess/ path for its objectId, and
        // the stored bytes match the wav's length.
        JsonObject slot = CloudStandIn.favourites(me, "CommObjStore").get(0);
        assertEquals(slot.get("program_id").getAsString(), voice.get("record_id").getAsString());
        String objectId = slot.getAsJsonObject("taskInfo").get("objectId").getAsString();
        assertEquals("http://" + LoopbackServer.API_HOST + "/ess/" + objectId, slot.get("url").getAsString());
        assertEquals(wav.length(), LoopbackServer.file(objectId).length);

        click(((RecyclerView) shown(R.id.rv_tab_title)).getChildAt(1)); // 我的技能
        RecyclerView mine = page(MySkillFragment.class).getView().findViewById(R.id.recycler_content);
        assertTrue(AppStart.await(() -> mine.getAdapter().getItemCount() == 1, 10000));
        // The row is built and bound by hand with view type 0, so the first listed skill can be
        // read without depending on layout.
        RecyclerView.ViewHolder row = mine.getAdapter().createViewHolder(mine, 0);
        mine.getAdapter().bindViewHolder(row, 0);
        assertEquals("我回家了", ((TextView) row.itemView.findViewById(R.id.tv_name)).getText().toString());
        click(row.itemView.findViewById(R.id.ibtn_menu));
        click(PopupMenuView.getInstance(a).getContentView().findViewById(R.id.tv_delete));
        assertTrue(AppStart.await(() -> "技能删除成功".equals(ShadowToast.getTextOfLatestToast()), 10000));
        // saved is the list read before the deletion, and this check expects it to have emptied.
        assertEquals(0, saved.size());
        View none = page(MySkillFragment.class).getView().findViewById(R.id.layout_no_skill);
        assertTrue(AppStart.await(() -> none.getVisibility() == View.VISIBLE, 5000));
    }

    @Test // the recorder closed while its button is held stops recording
    public void closingRecorderStopsRecording() throws Exception {
        modifyRecommended();
        click(shown(R.id.layout_to_do_add));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.layout_voice));
        Dialog voice = ShadowDialog.getLatestDialog();
        long t = SystemClock.uptimeMillis();
        // Only DOWN is sent: the button is still held when the dialog is cancelled.
        voice.findViewById(R.id.iv_start_voice).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        AppStart.await(() -> false, 1300);
        click(voice.findViewById(R.id.tv_cancel));
        // A written wav file is taken as proof that the recording stopped.
        assertTrue(AppStart.await(() -> { // stopped: the recorder writes its file
            File[] f = a.getCacheDir().listFiles((d, n) -> n.startsWith("record_") && n.endsWith(".wav"));
            return f != null && f.length > 0;
        }, 5000));
    }

    @Test // a phrase the skill already has (spaces aside) is refused
    public void duplicatePhraseRefused() throws Exception {
        modifyRecommended();
        click(shown(R.id.layout_say_box_add));
        // The spaces around the recommended phrase must not get it past the duplicate check.
        edit(" 我回家了 ");
        assertEquals("已存在相同的问法，请换一种问法", ShadowToast.getTextOfLatestToast());
    }

    @Test // a failed upload leaves no recording and says so
    public void failedUploadAddsNoRecording() throws Exception {
        modifyRecommended();
        File wav = record();
        // With the recording gone, saving has nothing to upload, and the action list must keep
        // only its text answer.
        assertTrue(wav.delete());
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_save));
        assertTrue(AppStart.await(() -> "录音上传失败".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertEquals(1, count(R.id.recycler_to_do));
    }
}
