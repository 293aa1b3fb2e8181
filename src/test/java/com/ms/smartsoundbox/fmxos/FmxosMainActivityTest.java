package com.ms.smartsoundbox.fmxos;

import android.content.Intent;
import android.widget.TextView;

import com.fmxos.platform.FmxosPlatform;
import com.fmxos.platform.sdk.XYPushAudioToDeviceManager;
import com.fmxos.platform.sdk.entity.XYAlbums;
import com.google.gson.JsonArray;
import com.hmct.account.aidl.HmctAccountStandIn;
import com.hmct.cloud.sdk.CloudStandIn;
import com.ms.smartsoundbox.AppStart;
import com.ms.smartsoundbox.R;
import com.ms.smartsoundbox.StartApp;
import com.ms.smartsoundbox.detail.timing.MusicDetailTimeingActivity;
import com.ms.smartsoundbox.music.MusicFragmentTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static com.ms.smartsoundbox.AppStart.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J20: from the music tab's 喜马拉雅 entrance, a track pushed from the browser uploads a 3-track play list around it and plays. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartApp.class)
public class FmxosMainActivityTest {

    @Test
    public void pushedTrackUploadsThreeTracks() throws Exception {
        Intent entrance = MusicFragmentTest.entrance(MusicFragmentTest.musicTab(), 1); // 喜马拉雅
        assertEquals(FmxosMainActivity.class.getName(), entrance.getComponent().getClassName());
        FmxosMainActivity fmxos = AppStart.open(entrance);
        XYAlbums album = FmxosPlatform.albums().get(0);
        int last = album.getTracks().size() - 1;
        XYPushAudioToDeviceManager.getInstance().push(album, album.getTracks(), last);
        CloudStandIn.Customer me = CloudStandIn.signOn(HmctAccountStandIn.loginName);
        assertTrue("uploaded", await(() -> CloudStandIn.favourites(me, "ContentTransfer").size() == 1, 10000));
        JsonArray passback = CloudStandIn.favourites(me, "ContentTransfer").get(0).getAsJsonArray("passback");
        // the chosen (last) track and the two before it, in play order
        assertEquals(3, passback.size());
        assertEquals(album.getTracks().get(last).getId(), passback.get(2).getAsJsonObject().get("id").getAsString());
        // the speaker plays it: now playing names it, and 上一首 goes back in the list
        new FmxosMainActivity.MyEntrance().onPlayerEntranceClick(fmxos);
        MusicDetailTimeingActivity now = AppStart.open(AppStart.nextScreen(5000));
        TextView title = now.findViewById(R.id.tv_title);
        assertTrue("playing", await(() -> "小红帽".equals(title.getText().toString()), 10000));
        now.findViewById(R.id.btn_last).performClick();
        assertTrue("previous", await(() -> "龟兔赛跑".equals(title.getText().toString()), 10000));
    }
}
