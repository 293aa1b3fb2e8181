/*
 * Tests that drive the now-playing screen (MusicDetailTimeingActivity) under Robolectric and check
 * what it shows and what reaches the speaker. Three tests reach the screen by tapping the home
 * page's play bar and taking the screen that click started. The volume test builds the screen
 * directly after signing in and binding a speaker. Each step then clicks a button and waits, with
 * a time limit, for the title text, the play-list dialog, a toast or a value on the shared
 * SpeakerStandIn. Because the speaker object is shared, a later check reads whatever the last
 * command left there.
 */
package com.ms.smartsoundbox.detail.timing;

import android.os.Looper;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ms.smartsoundbox.AppStart;
import com.ms.smartsoundbox.R;
import com.ms.smartsoundbox.StartApp;
import com.ms.smartsoundbox.album.MusicAlbumActivityTest;
import com.ms.smartsoundbox.cloud.SmartHomeMgrJhl;
import com.ms.smartsoundbox.homepage.HomaPageActivity;
import com.ms.smartsoundbox.music.MusicFragmentTest;
import com.zalmevik.smarthome.sdk.SpeakerStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.ms.smartsoundbox.AppStart.await;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

/** Now playing shows the speaker's volume; the volume and play buttons command the speaker. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartApp.class)
public class MusicDetailTimeingActivityTest {

    /** From the music tab's play bar after 三字经 was played: the track playing, next track, the play list and collect. */
    @Test
    public void nowPlayingShowsTheAlbumAndItsList() throws Exception {
        HomaPageActivity home = MusicAlbumActivityTest.playAlbumFromTab();
        home.findViewById(R.id.layout_play).performClick();
        // The play-bar click must come first: nextScreen, given 5000 ms, takes the screen that
        // click started, and open brings it up as the typed activity.
        MusicDetailTimeingActivity a = AppStart.open(AppStart.nextScreen(5000));
        TextView title = a.findViewById(R.id.tv_title);
        // The title must show episode 1 before 下一首 is pressed, or the next-track check could pass
        // or fail against a list that is still loading.
        assertTrue("title", await(() -> "三字经 第1集".equals(title.getText().toString()), 10000));
        a.findViewById(R.id.btn_next).performClick();
        assertTrue("next track", await(() -> "三字经 第2集".equals(title.getText().toString()), 10000));
        a.findViewById(R.id.btn_list).performClick();
        // getLatestDialog is the dialog the list button just opened, so no other dialog may appear
        // between the click and this lookup.
        RecyclerView list = ShadowDialog.getLatestDialog().findViewById(R.id.rl_music_list);
        // The adapter is null-checked first because it may be attached only after the dialog
        // loads. The eight rows are the album's episodes.
        assertTrue("play list", await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 8, 10000));
        assertTrue("rows", await(() -> AppStart.seen(list.getChildAt(0).findViewById(R.id.music_name)), 10000));
        // withWord gives null when no view in the list carries the word, so no row may be a 加载更多
        // entry.
        assertNull("load more on a row", AppStart.withWord(list, "加载更多"));
        // The dialog is closed so that the collect click below goes to the activity behind it.
        ShadowDialog.getLatestDialog().dismiss();
        a.findViewById(R.id.ibtn_collect).performClick();
        assertTrue("collected", await(() -> "已收藏".equals(ShadowToast.getTextOfLatestToast()), 10000));
    }

    /**
     * Started from the launcher as on a phone, the user stays half a minute on now playing: 播放模式
     * changes the mode and the app still holds the speaker online (no look-up starts anew under it).
     */
    @Test
    public void playModeAfterAWhileKeepsTheSpeakerOnline() throws Exception {
        AppStart.launch();
        HomaPageActivity home = MusicFragmentTest.musicTab();
        home.findViewById(R.id.layout_play).performClick();
        MusicDetailTimeingActivity a = AppStart.open(AppStart.nextScreen(5000));
        // Moves the main looper's clock on 31 seconds and runs every delayed task that falls due
        // in that span, which is past the half minute the test describes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        a.findViewById(R.id.btn_mode).performClick();
        // Passes once SpeakerStandIn's value 34 is no longer 1 after the mode tap.
        assertTrue("mode", await(() -> SpeakerStandIn.get().value(34) != 1, 5000));
        // assertFalse on await means the offline condition must stay false for the whole 3000 ms.
        // A timeout here is the passing case.
        assertFalse("offline", await(() -> !SmartHomeMgrJhl.getInstance(a).isOnline, 3000));
    }

    /** The user drags the position bar while a track plays, then taps play/pause: the speaker pauses. */
    @Test
    public void pauseAfterDraggingThePositionBar() throws Exception {
        HomaPageActivity home = MusicAlbumActivityTest.playAlbumFromTab();
        home.findViewById(R.id.layout_play).performClick();
        MusicDetailTimeingActivity a = AppStart.open(AppStart.nextScreen(5000));
        TextView title = a.findViewById(R.id.tv_title);
        assertTrue("title", await(() -> "三字经 第1集".equals(title.getText().toString()), 10000));
        SeekBar pos = a.findViewById(R.id.seekbar_pos);
        // The listener is called by hand in the order of a real drag: start, a change with
        // fromUser true, then stop. setProgress alone does not report a user change.
        SeekBar.OnSeekBarChangeListener drag = shadowOf(pos).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(pos);
        // Integer half of the bar's maximum; a maximum of 100 gives 50.
        pos.setProgress(pos.getMax() / 2);
        drag.onProgressChanged(pos, pos.getProgress(), true);
        drag.onStopTrackingTouch(pos);
        a.findViewById(R.id.btn_play).performClick();
        assertTrue("paused", await(() -> SpeakerStandIn.get().value(25) == 0, 10000));
    }

    @Test
    public void volumeUpAndPlayReachTheSpeaker() throws Exception {
        AppStart.signIn();
        AppStart.bindSpeaker();
        // With no intent, setup creates, starts and resumes the screen after signIn and
        // bindSpeaker have put an account and a speaker in place.
        MusicDetailTimeingActivity a = Robolectric.buildActivity(MusicDetailTimeingActivity.class).setup().get();
        SeekBar volume = a.findViewById(R.id.seekbar_volumn);
        assertTrue("status volume shown", await(() -> volume.getProgress() == 50, 10000));
        a.findViewById(R.id.btn_volumn_up).performClick();
        // One press adds 5 to the 50 read above, so value 30 must become 55.
        assertTrue("volume +5", await(() -> SpeakerStandIn.get().value(30) == 55, 10000));
        a.findViewById(R.id.btn_play).performClick();
        assertTrue("playing", await(() -> SpeakerStandIn.get().value(25) == 1, 10000));
    }
}
