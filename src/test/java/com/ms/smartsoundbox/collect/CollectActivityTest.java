package com.ms.smartsoundbox.collect;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.hmct.account.aidl.HmctAccountStandIn;
import com.hmct.cloud.sdk.CloudStandIn;
import com.ms.smartsoundbox.AppStart;
import com.ms.smartsoundbox.R;
import com.ms.smartsoundbox.StartApp;
import com.ms.smartsoundbox.album.MusicAlbumActivity;
import com.ms.smartsoundbox.homepage.HomaPageActivity;
import com.ms.smartsoundbox.music.MusicFragmentTest;
import com.ms.smartsoundbox.skill.SkillJobTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import static com.ms.smartsoundbox.AppStart.await;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A programme and an album collected on their pages are listed once each under 节目; 删除 removes the programme; the album's row opens its page, collected, whose heart removes it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartApp.class)
public class CollectActivityTest {

    /** Opens the music tab's tile and taps 收藏 on its page; waits for the cloud's answer. */
    private static void collect(HomaPageActivity home, String title) throws Exception {
        MusicAlbumActivity album = AppStart.open(MusicFragmentTest.tap(home, title));
        ShadowToast.reset();
        album.findViewById(R.id.layout_collect).performClick();
        assertTrue(title + " collected", await(() -> "已收藏".equals(ShadowToast.getTextOfLatestToast()), 10000));
        album.finish();
    }

    /** The list's row that shows the word; null when none is shown. */
    private static View row(RecyclerView list, String word) {
        View v = AppStart.withWord(list, word);
        while (v != null && v.getParent() != list) {
            v = (View) v.getParent();
        }
        return v;
    }

    /** How many of the list's rows show the word. */
    private static int rows(RecyclerView list, String word) {
        int n = 0;
        for (int i = 0; i < list.getChildCount(); i++) {
            n += AppStart.seen(AppStart.withWord(list.getChildAt(i), word)) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void collectedProgrammeAndAlbumAreListedOpenedAndDeleted() throws Exception {
        HomaPageActivity home = MusicFragmentTest.musicTab();
        collect(home, "三国演义");   // typeCode 19006
        collect(home, "儿歌大全");   // typeCode 19004, an album: kept as 19009
        CollectActivity a = AppStart.open(MusicFragmentTest.entrance(home, 3));
        RecyclerView list = a.findViewById(R.id.rl_collect); // the first tab, 节目
        assertTrue("listed once each", await(() -> rows(list, "三国演义") == 1 && rows(list, "儿歌大全") == 1, 10000));
        row(list, "三国演义").performLongClick();
        shadowOf(AppStart.app()).getLatestPopupWindow().getContentView().performClick();
        assertTrue("三国演义 deleted", await(() -> row(list, "三国演义") == null, 10000));
        // the album's row opens its page, which shows it collected; its heart removes it from 节目
        row(list, "儿歌大全").performClick();
        MusicAlbumActivity album = AppStart.open(AppStart.nextScreen(5000));
        ImageView heart = album.findViewById(R.id.iv_collect);
        assertTrue("album page, collected", await(() -> "儿歌大全".contentEquals(((TextView) album.findViewById(R.id.tv_title)).getText())
                && shadowOf(heart.getBackground()).getCreatedFromResId() == R.drawable.collect_8, 10000));
        ShadowToast.reset();
        album.findViewById(R.id.layout_collect).performClick();
        assertTrue("uncollected", await(() -> "已取消收藏".equals(ShadowToast.getTextOfLatestToast()), 10000));
        album.finish();
        assertTrue("pulled down on return", SkillJobTest.pull((ViewGroup) list.getParent(), 100, 400));
        assertTrue("暂无收藏", await(() -> AppStart.seen(AppStart.withWord(a.getWindow().getDecorView(), "暂无收藏")), 10000));
        CloudStandIn.Customer me = CloudStandIn.signOn(HmctAccountStandIn.loginName);
        assertTrue("cloud records gone", CloudStandIn.favourites(me, "19006").isEmpty() && CloudStandIn.favourites(me, "19009").isEmpty());
    }
}
