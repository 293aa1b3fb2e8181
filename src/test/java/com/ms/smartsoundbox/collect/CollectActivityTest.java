package com.ms.smartsoundbox.collect;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.hmct.account.aidl.HmctAccountStandIn;
import com.hmct.cloud.sdk.CloudStandIn;
import com.ms.smartsoundbox.AppStart;
import com.ms.smartsoundbox.R;
import com.ms.smartsoundbox.StartApp;
import com.ms.smartsoundbox.album.MusicAlbumActivity;
import com.ms.smartsoundbox.homepage.HomaPageActivity;
import com.ms.smartsoundbox.music.MusicFragmentTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import static com.ms.smartsoundbox.AppStart.await;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J18: a programme and an album collected on their pages are listed under 节目; the album's row opens its page; 删除 removes each from the cloud. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartApp.class)
public class CollectActivityTest {

    /** Opens the music tab's tile and taps 收藏 on its page; waits for the cloud's record. */
    private static void collect(HomaPageActivity home, String title, List<JsonObject> records) throws Exception {
        MusicAlbumActivity album = AppStart.open(MusicFragmentTest.tap(home, title));
        album.findViewById(R.id.layout_collect).performClick();
        assertTrue(title + " stored", await(() -> records.size() == 1, 10000));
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

    @Test
    public void collectedProgrammeAndAlbumAreListedOpenedAndDeleted() throws Exception {
        HomaPageActivity home = MusicFragmentTest.musicTab();
        CloudStandIn.Customer me = CloudStandIn.signOn(HmctAccountStandIn.loginName);
        List<JsonObject> programmes = CloudStandIn.favourites(me, "19006"), albums = CloudStandIn.favourites(me, "19009");
        collect(home, "三国演义", programmes);   // typeCode 19006
        collect(home, "儿歌大全", albums);       // typeCode 19004, an album: kept as 19009
        CollectActivity a = AppStart.open(MusicFragmentTest.entrance(home, 3));
        RecyclerView list = a.findViewById(R.id.rl_collect); // the first tab, 节目
        assertTrue("listed", await(() -> AppStart.seen(row(list, "三国演义")) && AppStart.seen(row(list, "儿歌大全")), 10000));
        row(list, "儿歌大全").performClick();
        MusicAlbumActivity album = AppStart.open(AppStart.nextScreen(5000));
        assertTrue("album page", await(() -> "儿歌大全".contentEquals(((TextView) album.findViewById(R.id.tv_title)).getText()), 10000));
        album.finish();
        for (String title : new String[]{"儿歌大全", "三国演义"}) {
            row(list, title).performLongClick();
            shadowOf(AppStart.app()).getLatestPopupWindow().getContentView().performClick();
            assertTrue(title + " deleted", await(() -> row(list, title) == null, 10000));
        }
        assertTrue("cloud records gone", programmes.isEmpty() && albums.isEmpty());
        assertTrue("暂无收藏", await(() -> AppStart.seen(AppStart.withWord(a.getWindow().getDecorView(), "暂无收藏")), 5000));
    }
}
