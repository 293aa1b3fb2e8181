package com.ms.smartsoundbox.album;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ms.smartsoundbox.AppStart;
import com.ms.smartsoundbox.R;
import com.ms.smartsoundbox.StartApp;
import com.ms.smartsoundbox.cloud.SmartHomeMgrJhl;
import com.ms.smartsoundbox.cloud.data.DataUtil;
import com.ms.smartsoundbox.cloud.data.content.DevStatusMsg;
import com.ms.smartsoundbox.homepage.HomaPageActivity;
import com.ms.smartsoundbox.music.MusicFragmentTest;
import com.ms.smartsoundbox.utils.VariableCmdUtil;
import com.zalmevik.smarthome.sdk.SpeakerStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static com.ms.smartsoundbox.AppStart.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** An album opened from the music tab lists its tracks; "play all" leaves album and track on the speaker. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartApp.class)
public class MusicAlbumActivityTest {

    /** From the music tab: 三字经 (8 tracks) is opened and played whole; the speaker reports album and track. */
    public static HomaPageActivity playAlbumFromTab() throws Exception {
        HomaPageActivity home = MusicFragmentTest.musicTab();
        MusicAlbumActivity a = AppStart.open(MusicFragmentTest.tap(home, "三字经"));
        RecyclerView list = a.findViewById(R.id.recycler);
        assertTrue("tracks", await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 8, 10000));
        assertEquals("三字经", ((TextView) a.findViewById(R.id.tv_title)).getText().toString());
        a.findViewById(R.id.iv_play_all).performClick();
        assertTrue("album and track on the speaker", await(() -> "3401!0".equals(playing()), 10000));
        return home;
    }

    /** What the speaker's last status says is playing, as the app reads it: "album!track". */
    public static String playing() {
        DevStatusMsg s = SmartHomeMgrJhl.getInstance(AppStart.app()).getStatusLast();
        Object c = s == null || s.getVariableObj() == null ? null : s.getVariableObj().content;
        return c instanceof DataUtil.JHKMusic ? ((DataUtil.JHKMusic) c).albumId + "!" + ((DataUtil.JHKMusic) c).songId : null;
    }

    @Test
    public void listsTracksAndPlaysAllOnTheSpeaker() throws Exception {
        playAlbumFromTab();
        assertEquals(1, SpeakerStandIn.get().value(25));
    }

    /** A song list sent while the speaker is offline is refused, as every other send is. */
    @Test
    public void offlineSpeakerGetsNoSongList() {
        SmartHomeMgrJhl.getInstance(AppStart.app()).isOnline = false;
        assertFalse(VariableCmdUtil.init(AppStart.app()).postCmd("[]", null));
    }
}
