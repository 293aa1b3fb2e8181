/*
 * Two tests of the music "more" screens. The first starts from the home page's music tab, drags
 * the 推荐 page up at its end to load another column, and plays a song from it. It checks the play
 * bar's layout, then opens the 新闻资讯 radio grid and plays a station. The second builds a five-tile
 * column from JSON, launches MusicMoreActivity with it and its navigation extras, and checks that
 * tapping the second tile opens that album.
 */
package com.ms.smartsoundbox.music;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.ms.smartsoundbox.AppStart;
import com.ms.smartsoundbox.R;
import com.ms.smartsoundbox.album.MusicAlbumActivity;
import com.ms.smartsoundbox.entity.Column;
import com.ms.smartsoundbox.homepage.HomaPageActivity;

import com.ms.smartsoundbox.StartApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A column's "more" page shows all its tiles by template, a tile opens its album; a radio category opens its grid. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartApp.class)
public class MusicMoreActivityTest {

    /**
     * The 电台 page's category 新闻资讯 opens its grid with its three stations; a station played
     * there replaces the song playing (the play bar names the station).
     */
    @Test
    public void radioCategoryListsItsStations() throws Exception {
        HomaPageActivity home = MusicFragmentTest.musicTab();
        // once the 推荐 page shows its first columns, the user pulls it up at its end: its next column (好听的歌) loads
        View page = ((ViewPager) home.findViewById(R.id.vp_essence)).getChildAt(0);
        // The drag must wait until the first page has its list with items, otherwise there is no
        // end to pull at.
        assertTrue(AppStart.await(() -> page.findViewById(R.id.rl_fm_video_recyclerview) != null
                && ((RecyclerView) page.findViewById(R.id.rl_fm_video_recyclerview)).getAdapter().getItemCount() > 0, 10000));
        ViewGroup pull = page.findViewById(R.id.refreshLayout);
        // Scrolling far past any real height puts the content at its bottom, so the refresh layout
        // sees a pull-up at the end.
        pull.getChildAt(0).scrollBy(0, 100000);
        // DOWN at y=400 then MOVE to y=100 is a 300-pixel upward drag, fed only to
        // onInterceptTouchEvent rather than dispatched through the view tree.
        pull.onInterceptTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 400, 0));
        pull.onInterceptTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 100, 100, 0));
        // tap steps through the pages until 小星星 appears, so the song can sit in the newly loaded
        // column.
        MusicFragmentTest.tap(home, "小星星");
        TextView playing = home.findViewById(R.id.tv_bottom_music_name);
        assertTrue("song", AppStart.await(() -> "小星星".contentEquals(playing.getText()), 10000));
        // the play bar is one row (picture, name over singer, play button) and leaves the entrances on the screen
        Rect picture = AppStart.seenAt(home.findViewById(R.id.riv_bottom_image)), name = AppStart.seenAt(playing);
        Rect singer = AppStart.seenAt(home.findViewById(R.id.tv_bottom_music_singer)), button = AppStart.seenAt(home.findViewById(R.id.iv_bottom_play));
        // Horizontal checks keep picture, name and button left to right, and name above singer;
        // each vertical overlap pair (e.g. name.top < picture.bottom with picture.top <
        // singer.bottom) keeps the text block and the button level with the picture.
        assertTrue("play bar " + picture + name + singer + button, picture.right <= name.left && name.right <= button.left
                && name.bottom <= singer.top && picture.top < singer.bottom && name.top < picture.bottom && button.top < singer.bottom && name.top < button.bottom);
        assertTrue("entrance", AppStart.seen(((View) AppStart.withWord(home.findViewById(R.id.tl_top_function), "收藏").getParent()).findViewById(R.id.templete_img)));
        Intent next = MusicFragmentTest.tap(home, "新闻资讯");
        assertEquals(RadioMoreActivity.class.getName(), next.getComponent().getClassName());
        // The radio grid opens as its own activity from the captured intent, while `playing` still
        // refers to the home page's play bar.
        RadioMoreActivity a = AppStart.open(next);
        RecyclerView grid = a.findViewById(R.id.rl_music_more);
        assertTrue(AppStart.await(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 3, 10000));
        assertEquals("新闻资讯", ((TextView) a.findViewById(R.id.tv_title)).getText().toString());
        assertTrue(AppStart.await(() -> AppStart.withWord(grid, "经济之声") != null, 5000));
        // Climbs from the text view through its parents until performClick returns true, meaning a
        // view with a click listener took the tap; the loop has no body.
        for (View v = AppStart.withWord(grid, "经济之声"); !v.performClick(); v = (View) v.getParent()) ;
        assertTrue("station", AppStart.await(() -> "经济之声".contentEquals(playing.getText()), 10000));
    }

    @Test
    public void showsEveryTileAndOpensTheAlbum() throws Exception {
        StringBuilder tiles = new StringBuilder();
        for (int i = 1; i <= 5; i++) {
            // Builds five tiles with ids 701 to 705 and titles 专辑1 to 专辑5, with a comma before
            // every tile after the first.
            tiles.append(i > 1 ? "," : "").append("{\"id\":").append(700 + i).append(",\"typeCode\":\"19006\",")
                    .append("\"showInfo\":{\"title\":\"专辑").append(i).append("\"},\"aivbInfo\":{\"providerId\":\"50001\"}}");
        }
        Column column = new Gson().fromJson("{\"id\":9,\"templateId\":5603,\"title\":\"儿童故事\",\"tiles\":[" + tiles + "]}", Column.class);
        Intent intent = new Intent(AppStart.app(), MusicMoreActivity.class).putExtra("data", column)
                .putExtra("navID", 1L).putExtra("navName", "音乐").putExtra("sideBarID", 2L).putExtra("sideBarName", "推荐");
        MusicMoreActivity a = Robolectric.buildActivity(MusicMoreActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("儿童故事", ((TextView) a.findViewById(R.id.tv_title)).getText().toString());
        RecyclerView list = a.findViewById(R.id.rl_music_more);
        RecyclerView grid = list.getChildAt(0).findViewById(R.id.rl_music_external);
        assertEquals(5, grid.getAdapter().getItemCount());
        // A spec of 0 is UNSPECIFIED with size 0; measure and layout give the grid children, so
        // getChildAt(1) exists.
        grid.measure(0, 0);
        grid.layout(0, 0, 1080, 4000);
        // Child 1 is the second tile, so the album intent must carry id 702 and title 专辑2, both as
        // strings.
        grid.getChildAt(1).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(MusicAlbumActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("702", next.getStringExtra(MusicAlbumActivity.TAG_ALBUM_ID));
        assertEquals("专辑2", next.getStringExtra(MusicAlbumActivity.TAG_TITLE));
    }
}
