/*
 * Tests the search screen opened with a search word. Four earlier searches must show as a four-row
 * history with its clear control, and eight hot words must appear. Confirming the empty box
 * searches the given word and gives one result tab with one page.
 */
package com.ms.smartsoundbox.music.search;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.ms.smartsoundbox.AppStart;
import com.ms.smartsoundbox.R;
import com.ms.smartsoundbox.widget.FlowTagGroup;

import com.ms.smartsoundbox.StartApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Hot words show; an empty search box searches the hint and gives one tab per result kind. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartApp.class)
public class SearchInputActivityTest {

    @Test
    public void hotWordsThenSearchOfTheHint() throws Exception {
        AppStart.signIn();
        // Saved before the activity is built, so the history list shows exactly these four.
        for (String word : new String[]{"儿歌", "故事", "相声", "古典"}) { // four earlier searches
            SearchHistoryUtil.getInstance(SearchHistoryUtil.TYPE.MUSIC).save(word);
        }
        // The searchword extra is the word that the empty box later searches and writes into the
        // box.
        Intent intent = new Intent(AppStart.app(), SearchInputActivity.class).putExtra("searchword", "三国演义");
        final SearchInputActivity a = Robolectric.buildActivity(SearchInputActivity.class, intent).setup().get();
        final FlowTagGroup hot = a.findViewById(R.id.grd_hot_words);
        assertTrue(AppStart.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return hot.getChildCount() == 8;
            }
        }, 10000));

        assertTrue("clear history", AppStart.await(() -> ((ListView) a.findViewById(R.id.list_search_hitory)).getCount() == 4
                && AppStart.seen(AppStart.withWord(a.findViewById(R.id.ll_history), "清空历史")), 5000));
        assertFalse("web search bar", AppStart.seen(a.findViewById(R.id.wv_title_container)));
        EditText box = a.findViewById(R.id.edt_search);
        // The box is never typed into, so this DONE action runs the search with the extra's word.
        box.onEditorAction(EditorInfo.IME_ACTION_DONE);
        final RecyclerView tabs = a.findViewById(R.id.rv_tab_title);
        assertTrue(AppStart.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return tabs.getAdapter() != null && tabs.getAdapter().getItemCount() > 0;
            }
        }, 10000));
        assertEquals("三国演义", box.getText().toString());
        // Both the tab count and the page count are checked, and they must agree at one result
        // kind.
        assertEquals(1, tabs.getAdapter().getItemCount());
        assertEquals(1, ((ViewPager) a.findViewById(R.id.vp_search)).getAdapter().getCount());
        assertTrue("results", AppStart.await(() -> AppStart.seen(a.findViewById(R.id.vp_search)), 10000));
    }
}
