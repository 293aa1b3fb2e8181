/*
 * Tests the voice memo screens against the VIP cloud service reached through HiCloudSDKWrapper.
 * keep uploads memos as the speaker would, each a JSON passback with text and time, and cloudMemos
 * downloads the raw VoiceMemo reply so tests can check by substring what the cloud holds. Each
 * test signs in, stores memos, builds VoiceMemoActivity and waits for the RecyclerView rows. It
 * then clicks through the list, detail and edit views, which replace each other inside the same
 * activity, polling with await because loading does not finish within the click.
 */
package com.ms.smartsoundbox.voicememo;

import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.ms.smartsoundbox.AppStart;
import com.ms.smartsoundbox.R;
import com.ms.smartsoundbox.StartApp;
import com.ms.smartsoundbox.entity.collect.RecordBody;
import com.ms.smartsoundbox.utils.HiCloudSDKWrapper;
import com.ms.smartsoundbox.voicememo.fragment.VoiceMemoFragment;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import static com.ms.smartsoundbox.AppStart.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The memos the speaker keeps in the cloud: list, detail, edited text saved, long-press delete. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartApp.class)
public class VoiceMemoActivityTest {

    /**
     * Returns the whole download reply as one string; callers only test whether a memo text
     * appears in it.
     */
    private static String cloudMemos() {
        HashMap<String, String> q = HiCloudSDKWrapper.setVIPPublic();
        // Narrows the common VIP parameters to the VoiceMemo content type that keep uploads with.
        q.put("contentType", "VoiceMemo");
        return HiCloudSDKWrapper.getVIPCloudService().favoriteUniversalDownload(HiCloudSDKWrapper.DOMAIN_NAME_VIP, false, q);
    }

    /** What the speaker stores when told n memos. */
    private static void keep(int n) {
        // Memo i gets text 买牛奶i and program id mi, so keep(2) stores 买牛奶0 and then 买牛奶1.
        for (int i = 0; i < n; i++) {
            JsonObject memo = new JsonObject();
            memo.addProperty("text", "买牛奶" + i);
            // Time is given in seconds since the epoch, not milliseconds.
            memo.addProperty("time", System.currentTimeMillis() / 1000);
            HiCloudSDKWrapper.getVIPCloudService().favoriteUpload(HiCloudSDKWrapper.DOMAIN_NAME_VIP, false,
                    HiCloudSDKWrapper.setVIPPublic(new RecordBody().setContentType("VoiceMemo").setDetail_url("0")
                            .setPassback(memo).setProductCode("HISVB").setProgram_id("m" + i).setProvider("0").setWxpushsrc("0")));
        }
    }

    @Test
    public void memoEditedThenDeleted() throws Exception {
        AppStart.signIn();
        keep(2);
        VoiceMemoActivity a = Robolectric.buildActivity(VoiceMemoActivity.class).setup().get();
        final RecyclerView list = a.findViewById(R.id.rev_voice);
        // Counts laid-out child views of the RecyclerView, not adapter items.
        assertTrue(await(() -> list.getChildCount() == 2, 10000));
        // The memo stored last, 买牛奶1, is the top row.
        assertEquals("买牛奶1", ((TextView) list.getChildAt(0).findViewById(R.id.iv_voice_detail)).getText().toString());

        list.getChildAt(0).performClick();
        // The detail view replaces the list, so the edit button appears only once the click has
        // been handled.
        assertTrue(await(() -> a.findViewById(R.id.btn_edit) != null, 10000));
        assertEquals("买牛奶1", ((TextView) a.findViewById(R.id.tv_content)).getText().toString());
        a.findViewById(R.id.btn_edit).performClick();
        assertTrue(await(() -> a.findViewById(R.id.et_content) != null, 10000));
        ((EditText) a.findViewById(R.id.et_content)).setText("买面包");
        a.findViewById(R.id.btn_save).performClick();
        // Passes only once the cloud holds the new text and the list is shown again with both
        // memos.
        assertTrue(await(() -> cloudMemos().contains("买面包") && a.findViewById(R.id.rev_voice) != null
                && ((RecyclerView) a.findViewById(R.id.rev_voice)).getChildCount() == 2, 5000));

        RecyclerView shown = a.findViewById(R.id.rev_voice);
        assertEquals("买面包", ((TextView) shown.getChildAt(0).findViewById(R.id.iv_voice_detail)).getText().toString());
        shown.getChildAt(0).performLongClick();
        // The long press shows a popup window; clicking its content confirms the delete.
        shadowOf(AppStart.app()).getLatestPopupWindow().getContentView().performClick();
        // Deleting the edited memo must leave the other one, 买牛奶0, in the cloud.
        assertTrue(await(() -> !cloudMemos().contains("买面包") && cloudMemos().contains("买牛奶0"), 5000));
    }

    @Test
    public void detailStaysWhenTurnedThenSaveReturnsToList() throws Exception {
        AppStart.signIn();
        keep(1);
        ActivityController<VoiceMemoActivity> c = Robolectric.buildActivity(VoiceMemoActivity.class).setup();
        final RecyclerView list = c.get().findViewById(R.id.rev_voice);
        assertTrue(await(() -> list.getChildCount() == 1, 10000));
        list.getChildAt(0).performClick();
        assertTrue(await(() -> c.get().findViewById(R.id.btn_edit) != null, 10000));
        // recreate destroys and rebuilds the activity as a rotation would, and the detail view
        // must come back with the same memo.
        VoiceMemoActivity a = c.recreate().get();
        assertTrue(await(() -> a.findViewById(R.id.btn_edit) != null, 5000));
        assertEquals("买牛奶0", ((TextView) a.findViewById(R.id.tv_content)).getText().toString());
        a.findViewById(R.id.btn_edit).performClick();
        assertTrue(await(() -> a.findViewById(R.id.et_content) != null, 10000));
        a.findViewById(R.id.btn_save).performClick();
        // Saving without a change still returns to the list with its one memo.
        assertTrue(await(() -> a.findViewById(R.id.rev_voice) != null
                && ((RecyclerView) a.findViewById(R.id.rev_voice)).getChildCount() == 1, 5000));
    }

    @Test
    public void backDuringTheUploadStillReportsTheSave() throws Exception {
        AppStart.signIn();
        keep(1);
        VoiceMemoActivity a = Robolectric.buildActivity(VoiceMemoActivity.class).setup().get();
        final RecyclerView list = a.findViewById(R.id.rev_voice);
        assertTrue(await(() -> list.getChildCount() == 1, 10000));
        list.getChildAt(0).performClick();
        assertTrue(await(() -> a.findViewById(R.id.btn_edit) != null, 10000));
        a.findViewById(R.id.btn_edit).performClick();
        assertTrue(await(() -> a.findViewById(R.id.et_content) != null, 10000));
        ((EditText) a.findViewById(R.id.et_content)).setText("买面包");
        a.findViewById(R.id.btn_save).performClick();
        long end = System.currentTimeMillis() + 5000;   // the cloud has it; its answer waits on the main thread
        while (!cloudMemos().contains("买面包") && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertTrue(cloudMemos().contains("买面包"));
        a.onBackPressed();                               // the edit screen is gone at once
        // The success toast must still show after back, and the failure toast must never show.
        assertTrue(await(() -> ShadowToast.showedToast(a.getString(R.string.voice_modify_success)), 5000));
        assertFalse(ShadowToast.showedToast(a.getString(R.string.voice_modify_defeat)));
    }

    @Test
    public void loadMoreAppendsTheNextTwenty() throws Exception {
        AppStart.signIn();
        keep(25);
        VoiceMemoActivity a = Robolectric.buildActivity(VoiceMemoActivity.class).setup().get();
        final RecyclerView list = a.findViewById(R.id.rev_voice);
        // The first page holds 20 of the 25 memos.
        assertTrue(await(() -> list.getAdapter().getItemCount() == 20, 10000));
        ((VoiceMemoFragment) a.getSupportFragmentManager().findFragmentById(R.id.main_fragment))
                .onLoadMore((SmartRefreshLayout) a.findViewById(R.id.refreshLayout));
        // onLoadMore, called directly on the list fragment, appends the remaining 5.
        assertTrue(await(() -> list.getAdapter().getItemCount() == 25, 10000));
    }
}
