/*
 * Exercises the player library under Robolectric. PlayMusicClient binds to MediaPlayerService, a
 * catalogue search through HttpClientManager supplies MusicInfo tracks, and ShadowMediaPlayer is
 * given each track's listen URL so playback can prepare. Callbacks append to a shared events list,
 * which the test reads after idling the main looper. The second test drives MediaPlayerImpl
 * directly with a short list of tracks.
 */
package com.rich.player.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;

import com.rich.czlylibary.bean.MusicInfo;
import com.rich.czlylibary.bean.SearchMusic;
import com.rich.czlylibary.sdk.HttpClientManager;
import com.rich.czlylibary.sdk.ResultCallback;
import com.rich.player.playback.MediaPlayerImpl;
import com.rich.player.playservice.MediaPlayerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/** The Migu player library plays a track found in the catalogue. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PlayMusicClientTest {
    @Test
    public void playsSearchedCatalogueTrack() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MediaPlayerService service = Robolectric.setupService(MediaPlayerService.class);
        // Makes bindService for MediaPlayerService return this service's binder, so the client's
        // bind succeeds inside the test.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MediaPlayerService.class), service.onBind(null));
        final List<String> events = new ArrayList<>();
        final List<MusicInfo> found = new ArrayList<>();
        // Init reports its code through this callback, and the code is recorded in events.
        PlayMusicClient client = PlayMusicClient.getInstance().init(app).setInitCallback(new InitPlayerServiceCallback() {
            @Override
            public void callback(String code, String msg) {
                events.add(code);
            }
        });
        // Searches for 海边, first page, up to 20 results; the callbacks run once the main looper is
        // idled.
        HttpClientManager.searchMusicByKeyByApi2("海边", "2", 1, 20, new ResultCallback<SearchMusic>() {
            public void onStart() {
            }

            public void onSuccess(SearchMusic result) {
                found.addAll(result.getMusicInfos());
            }

            public void onFailed(String code, String msg) {
                events.add(msg);
            }

            public void onFinish() {
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        // Init success must be the first event; a search failure message would also land in
        // events.
        assertEquals(PlayMusicClient.INIT_SERVICE_SUCCESS, events.get(0));
        MusicInfo track = found.get(0);
        // ShadowMediaPlayer plays only data sources registered beforehand; this one lasts 200000
        // ms, so the track does not end during the test.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(track.getListenUrl()),
                new ShadowMediaPlayer.MediaInfo(200000, 0));
        client.registerPlayEventListener(new IPlayEventListener() {
            public void onOtherMessage(String code, String msg) {
                events.add(msg);
            }

            public void onPlayError(String code, String msg) {
                events.add(msg);
            }

            public void onBufferChange(String percent) {
            }

            public void onPlaying() {
                events.add("playing");
            }

            public void onPlayPause() {
            }

            public void onPlayChange() {
            }
        });

        client.play(track, false);
        // Up to 1000 rounds of 20 ms, about 20 s, each letting posted main-looper work run.
        for (int i = 0; i < 1000 && !events.contains("playing"); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertTrue(events.toString(), events.contains("playing"));
        assertTrue(client.isPlaying());
        // The playing list's first entry must be the searched track.
        assertEquals(track.getMusicId(), client.getPlayingMusic().get(0).getMusicId());
    }

    /** The list's last track plays on when it ends after a track before it was removed. */
    @Test
    public void lastTrackEndsAfterEarlierOneRemoved() {
        final LinkedList<MusicInfo> list = new LinkedList<>();
        // Asks for at most two tracks, first page.
        HttpClientManager.searchMusicByKeyByApi2("林小溪", "2", 1, 2, new ResultCallback<SearchMusic>() {
            public void onStart() {
            }

            public void onSuccess(SearchMusic result) {
                list.addAll(result.getMusicInfos());
            }

            public void onFailed(String code, String msg) {
            }

            public void onFinish() {
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        for (MusicInfo m : list) {
            // Each track lasts 1000 ms.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(m.getListenUrl()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        }
        MediaPlayerImpl player = new MediaPlayerImpl(RuntimeEnvironment.getApplication());
        // Starts playback at the second track of the list.
        player.playList(list, list.get(1), 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(player.isPlaying());
        // Removing the first track moves the playing one from index 1 to index 0.
        player.removeMusic(list.get(0));
        // 1500 ms runs past the 1000 ms track end, so completion is handled with the shortened
        // list.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertTrue(player.isPlaying());
    }
}
