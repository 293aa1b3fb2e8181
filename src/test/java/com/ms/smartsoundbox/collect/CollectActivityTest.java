package com.ms.smartsoundbox.collect;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.hmct.account.aidl.HmctAccountStandIn;
import com.hmct.cloud.sdk.CloudStandIn;
import com.ms.smartsoundbox.AppStart;
import com.ms.smartsoundbox.R;
import com.ms.smartsoundbox.StartApp;
import com.ms.smartsoundbox.album.MusicAlbumActivity;
import com.ms.smartsoundbox.album.MusicAlbumActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static com.ms.smartsoundbox.AppStart.await;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J18: an album collected on its page is listed under 节目 in the favourites. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartApp.class)
public class CollectActivityTest {

    @Test
    public void collectedAlbumIsListed() throws Exception {
        AppStart.signIn();
        MusicAlbumActivity album = MusicAlbumActivityTest.openAlbum();
        album.findViewById(R.id.layout_collect).performClick();
        CloudStandIn.Customer me = CloudStandIn.signOn(HmctAccountStandIn.loginName);
        assertTrue("stored", await(() -> CloudStandIn.favourites(me, "19006").size() == 1, 10000));
        CollectActivity a = Robolectric.buildActivity(CollectActivity.class).setup().get();
        assertTrue("listed", await(() -> {
            RecyclerView list = a.findViewById(R.id.rl_collect);
            return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() == 1;
        }, 10000));
        RecyclerView list = a.findViewById(R.id.rl_collect); // the list covers 暂无收藏
        assertTrue(await(() -> AppStart.seen(list.getChildAt(0)), 5000));
        assertFalse(AppStart.seen(AppStart.withWord((View) list.getParent().getParent(), "暂无收藏")));
    }
}
