package com.ms.smartsoundbox.music;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentTabHost;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;

import com.ms.smartsoundbox.AppStart;
import com.ms.smartsoundbox.R;
import com.ms.smartsoundbox.collect.CollectActivity;
import com.ms.smartsoundbox.homepage.HomaPageActivity;
import com.ms.smartsoundbox.homepage.HomaPageActivityTest;

import com.ms.smartsoundbox.StartApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The music tab shows a page per side bar and at most four entrances; "收藏" opens favourites. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartApp.class)
public class MusicFragmentTest {

    /** Signed in with a bound speaker, the home page on its music tab with its side-bar pages loaded. */
    public static HomaPageActivity musicTab() throws Exception {
        AppStart.signIn();
        AppStart.bindSpeaker();
        final HomaPageActivity a = AppStart.show(Robolectric.buildActivity(HomaPageActivity.class));
        FragmentTabHost host = a.findViewById(android.R.id.tabhost);
        assertTrue(AppStart.await(() -> HomaPageActivityTest.tabTitles(host).size() == 4, 10000));
        assertTrue(AppStart.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ViewPager pages = a.findViewById(R.id.vp_essence);
                return pages != null && pages.getAdapter() != null && pages.getAdapter().getCount() > 0;
            }
        }, 15000));
        return a;
    }

    /** Taps the view showing the text on the music tab's pages (the user goes through them; laid out as on a phone); the screen it opens. */
    public static Intent tap(HomaPageActivity a, String text) throws Exception {
        ViewPager pages = a.findViewById(R.id.vp_essence);
        for (int page = 0; page < pages.getAdapter().getCount() && find(pages, text) == null; page++) {
            pages.setCurrentItem(page);
            AppStart.await(() -> {
                for (int i = 0; i < pages.getChildCount(); i++) {
                    View list = pages.getChildAt(i).findViewById(R.id.rl_fm_video_recyclerview);
                    if (list == null) continue;   // a page without a tile list (QQ音乐)
                    list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                            View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
                    list.layout(0, 0, 1080, 4000);
                }
                return find(pages, text) != null;
            }, 4000);
        }
        View v = find(pages, text);
        assertTrue(text, v != null);
        for (; v != null; v = (View) v.getParent()) {
            if (v.hasOnClickListeners()) {
                v.performClick();
                break;
            }
        }
        return AppStart.nextScreen(5000);
    }

    private static View find(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), text);
            if (f != null) {
                return f;
            }
        }
        return null;
    }

    /** Taps the music tab's entrance at the position; the screen it opens. */
    public static Intent entrance(HomaPageActivity a, int position) {
        RecyclerView entrances = a.findViewById(R.id.tl_top_function);
        RecyclerView.ViewHolder tile = entrances.getAdapter().createViewHolder(entrances, 0);
        entrances.getAdapter().bindViewHolder(tile, position);
        tile.itemView.findViewById(R.id.templete_img).performClick();
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void sideBarPagesAndEntrances() throws Exception {
        final HomaPageActivity a = musicTab();
        // side bars 推荐, 儿童, 有声, 电台, QQ音乐 (the type-5 head bar feeds banner and entrances instead)
        assertEquals(5, ((ViewPager) a.findViewById(R.id.vp_essence)).getAdapter().getCount());
        RecyclerView entrances = a.findViewById(R.id.tl_top_function);
        assertEquals(4, entrances.getAdapter().getItemCount());
        assertEquals(CollectActivity.class.getName(), entrance(a, 3).getComponent().getClassName());
        // on the host's default screen each part shows with its own height: the banner's tile (its title on the
        // picture-less placeholder art), an entrance's image (its only tappable part), a side-bar title, the pages
        assertTrue("banner", AppStart.seen(AppStart.withWord(a.findViewById(R.id.vp_top), "新歌推荐活动")));
        assertTrue("entrance", AppStart.seen(((View) AppStart.withWord(entrances, "收藏").getParent()).findViewById(R.id.templete_img)));
        // the header scrolls off as the user pulls the pages up; the side-bar titles stay above the pages
        ((AppBarLayout) a.findViewById(R.id.appbar)).setExpanded(false, false);
        assertTrue("side bar", AppStart.await(() -> AppStart.seen(AppStart.withWord(a.findViewById(R.id.rv_tab_title), "儿童")), 5000));
        assertTrue("pages", AppStart.seen(a.findViewById(R.id.vp_essence)));
    }

    @Test // a closed home page leaves none of its music pages with the shared baby info
    public void closedHomePageLeavesNoPageWithBabyInfo() throws Exception {
        final HomaPageActivity a = musicTab();
        java.util.List<?> listeners = org.robolectric.util.ReflectionHelpers.getField(com.ms.smartsoundbox.baby.BabyInfo.getInstance(), "listChange");
        assertTrue(AppStart.await(() -> listeners.stream().anyMatch(l -> l instanceof com.ms.smartsoundbox.music.content.ContentFragment), 10000));
        a.finish();
        assertTrue(AppStart.await(a::isDestroyed, 5000));
        assertEquals(0, listeners.stream().filter(l -> l instanceof com.ms.smartsoundbox.music.content.ContentFragment).count());
    }
}
