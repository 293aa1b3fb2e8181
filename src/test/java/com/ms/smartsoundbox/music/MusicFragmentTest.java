package com.ms.smartsoundbox.music;

import androidx.fragment.app.FragmentTabHost;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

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

/** J13: the music tab shows a page per side bar and at most four entrances; "收藏" opens favourites. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartApp.class)
public class MusicFragmentTest {

    @Test
    public void sideBarPagesAndEntrances() throws Exception {
        AppStart.signIn();
        AppStart.bindSpeaker();
        final HomaPageActivity a = Robolectric.buildActivity(HomaPageActivity.class).setup().get();
        FragmentTabHost host = a.findViewById(android.R.id.tabhost);
        assertTrue(AppStart.await(() -> HomaPageActivityTest.tabTitles(host).size() == 4, 10000));
        assertTrue(AppStart.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ViewPager pages = a.findViewById(R.id.vp_essence);
                return pages != null && pages.getAdapter() != null && pages.getAdapter().getCount() > 0;
            }
        }, 15000));
        // side bars 推荐, 儿童, 有声, 电台 (the type-5 head bar feeds banner and entrances instead)
        assertEquals(4, ((ViewPager) a.findViewById(R.id.vp_essence)).getAdapter().getCount());
        RecyclerView entrances = a.findViewById(R.id.tl_top_function);
        assertEquals(4, entrances.getAdapter().getItemCount());
        RecyclerView.ViewHolder collect = entrances.getAdapter().createViewHolder(entrances, 0);
        entrances.getAdapter().bindViewHolder(collect, 3);
        collect.itemView.findViewById(R.id.templete_img).performClick();
        assertEquals(CollectActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
