package com.ms.smartsoundbox.album;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ms.smartsoundbox.AppStart;
import com.ms.smartsoundbox.R;
import com.ms.smartsoundbox.StartApp;
import com.ms.smartsoundbox.cloud.SmartHomeMgrJhl;
import com.ms.smartsoundbox.utils.VariableCmdUtil;
import com.zalmevik.smarthome.sdk.SpeakerStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static com.ms.smartsoundbox.AppStart.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J16: an album lists its tracks from the catalogue; "play all" reaches the speaker. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartApp.class)
public class MusicAlbumActivityTest {

    /** Opens album 三国演义 (25 tracks, one page of 30) as a tile does. */
    public static MusicAlbumActivity openAlbum() throws Exception {
        Intent intent = new Intent(AppStart.app(), MusicAlbumActivity.class)
                .putExtra(MusicAlbumActivity.TAG_ALBUM_ID, "3205").putExtra(MusicAlbumActivity.TAG_PROVIDER, "50002")
                .putExtra(MusicAlbumActivity.TAG_TYPE_CODE, "19006").putExtra(MusicAlbumActivity.TAG_TITLE, "三国演义");
        MusicAlbumActivity a = Robolectric.buildActivity(MusicAlbumActivity.class, intent).setup().get();
        RecyclerView list = a.findViewById(R.id.recycler);
        assertTrue("tracks", await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 25, 10000));
        return a;
    }

    @Test
    public void listsTracksAndPlaysAllOnTheSpeaker() throws Exception {
        AppStart.signIn();
        AppStart.bindSpeaker();
        MusicAlbumActivity a = openAlbum();
        assertEquals("三国演义", ((TextView) a.findViewById(R.id.tv_title)).getText().toString());
        a.findViewById(R.id.iv_play_all).performClick();
        assertTrue("speaker plays", await(() -> SpeakerStandIn.get().value(25) == 1, 10000));
    }

    /** A song list sent while the speaker is offline is refused, as every other send is. */
    @Test
    public void offlineSpeakerGetsNoSongList() {
        SmartHomeMgrJhl.getInstance(AppStart.app()).isOnline = false;
        assertFalse(VariableCmdUtil.init(AppStart.app()).postCmd("[]", null));
    }
}
