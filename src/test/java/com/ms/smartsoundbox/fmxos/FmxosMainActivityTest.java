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

/** From the music tab's 喜马拉雅 entrance, a track pushed from the browser uploads a 3-track play list around it and plays;
 * after a second push from another album, stepping goes through the second list. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartApp.class)
public class FmxosMainActivityTest {

    @Test
    public void pushedTrackUploadsThreeTracks() throws Exception {
        Intent entrance = MusicFragmentTest.entrance(MusicFragmentTest.musicTab(), 1); // 喜马拉雅
        assertEquals(FmxosMainActivity.class.getName(), entrance.getComponent().getClassName());
        FmxosMainActivity fmxos = AppStart.open(entrance);
        // first 今日要闻（一） from the news album, then 小红帽 from the stories: the second upload is the list played
        XYAlbums news = FmxosPlatform.albums().get(1);
        XYPushAudioToDeviceManager.getInstance().push(news, news.getTracks(), 0);
        new FmxosMainActivity.MyEntrance().onPlayerEntranceClick(fmxos);
        MusicDetailTimeingActivity now = AppStart.open(AppStart.nextScreen(5000));
        TextView title = now.findViewById(R.id.tv_title);
        assertTrue("first push playing", await(() -> "今日要闻（一）".equals(title.getText().toString()), 10000));
        XYAlbums album = FmxosPlatform.albums().get(0);
        int last = album.getTracks().size() - 1;
        XYPushAudioToDeviceManager.getInstance().push(album, album.getTracks(), last);
        // the speaker plays it: now playing names it
        assertTrue("playing", await(() -> "小红帽".equals(title.getText().toString()), 10000));
        CloudStandIn.Customer me = CloudStandIn.signOn(HmctAccountStandIn.loginName);
        assertEquals("one upload record", 1, CloudStandIn.favourites(me, "ContentTransfer").size());
        JsonArray passback = CloudStandIn.favourites(me, "ContentTransfer").get(0).getAsJsonArray("passback");
        // the chosen (last) track and the two before it, in play order
        assertEquals(3, passback.size());
        assertEquals(album.getTracks().get(last).getId(), passback.get(2).getAsJsonObject().get("id").getAsString());
        // 上一首 and 下一首 step through the last uploaded list, 下一首 on from its end to its start
        now.findViewById(R.id.btn_last).performClick();
        assertTrue("previous", await(() -> "龟兔赛跑".equals(title.getText().toString()), 10000));
        now.findViewById(R.id.btn_next).performClick();
        assertTrue("next", await(() -> "小红帽".equals(title.getText().toString()), 10000));
        now.findViewById(R.id.btn_next).performClick();
        assertTrue("next from the end", await(() -> "三只小猪".equals(title.getText().toString()), 10000));
    }
}
