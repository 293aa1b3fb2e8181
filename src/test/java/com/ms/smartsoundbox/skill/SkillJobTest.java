package com.ms.smartsoundbox.skill;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentTabHost;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;

import com.ms.smartsoundbox.AppStart;
import com.ms.smartsoundbox.R;
import com.ms.smartsoundbox.SkillList.SkillActivity;
import com.ms.smartsoundbox.StartApp;
import com.ms.smartsoundbox.entity.Column;
import com.ms.smartsoundbox.entity.Tile;
import com.ms.smartsoundbox.homepage.HomaPageActivity;
import com.ms.smartsoundbox.music.recycler.MultiItemTypeAdapter;
import com.ms.smartsoundbox.skill.search.SearchActivity;
import com.ms.smartsoundbox.widget.FlowTagGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The skill tab from the catalogue, skill search, a topic's skill list and a skill's detail. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartApp.class)
public class SkillJobTest {

    /** A finger drawn over the list from one height to another, as the refresh layout sees it,
     *  once the list and the header above it have been scrolled to their end in that direction. */
    static void drag(ViewGroup v, float fromY, float toY) throws Exception {
        v.findViewById(R.id.recycler_skill).scrollBy(0, fromY > toY ? 100000 : -100000);
        AppBarLayout header = v.findViewById(R.id.appbar);
        header.setExpanded(fromY < toY, false);
        assertTrue(AppStart.await(() -> header.getTop() == (fromY < toY ? 0 : -header.getTotalScrollRange()), 10000));
        pull(v, fromY, toY);
    }

    /** The finger alone; true when the refresh layout takes it (to refresh or load more). */
    public static boolean pull(ViewGroup v, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        v.onInterceptTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, fromY, 0));
        return v.onInterceptTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, toY, 0));
    }

    private static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (Object c : ((MultiItemTypeAdapter<?>) list.getAdapter()).getDatas()) {
            titles.add(((Column) c).title);
        }
        return titles;
    }

    /** Once the columns are laid out, each skill row's texts end above the row below, which is drawn over it. */
    static void rowsApart(RecyclerView columns) throws Exception {
        assertTrue(AppStart.await(() -> !columns.isLayoutRequested(), 10000));
        int[] text = new int[2], next = new int[2];
        for (int c = 0; c < columns.getChildCount(); c++) {
            RecyclerView rows = columns.getChildAt(c).findViewById(R.id.rv_skill);
            for (int i = 1; i < rows.getChildCount(); i++) {
                rows.getChildAt(i).getLocationOnScreen(next);
                for (int id : new int[] {R.id.tv_skill_title, R.id.tv_skill_constant1, R.id.tv_skill_constant2}) {
                    View t = rows.getChildAt(i - 1).findViewById(id);
                    t.getLocationOnScreen(text);
                    assertTrue("column " + c + " row " + i + " covers a text", t.getHeight() > 0 && text[1] + t.getHeight() <= next[1]);
                }
            }
        }
    }

    /** The title row's back arrow sits at the row's start with the title beside it, not under it. */
    static void backBesideTitle(SkillActivity a) throws Exception {
        View back = a.findViewById(R.id.btn_back), title = a.findViewById(R.id.tv_title);
        assertTrue(AppStart.await(() -> AppStart.seen(back) && AppStart.seen(title), 10000));
        assertEquals(0, back.getLeft());
        assertTrue("title beside the arrow", back.getRight() <= title.getLeft() && title.getTop() < back.getBottom());
    }

    @Test // banner, entrances and columns from the catalogue; load more, end of list, refresh
    public void skillTabShowsAndPagesCatalogue() throws Exception {
        AppStart.signIn();
        AppStart.bindSpeaker();
        HomaPageActivity a = Robolectric.buildActivity(HomaPageActivity.class).setup().get();
        FragmentTabHost host = a.findViewById(android.R.id.tabhost);
        assertTrue(AppStart.await(() -> host.getTabWidget().getTabCount() == 4, 10000));
        host.setCurrentTab(1);
        assertTrue(AppStart.await(() -> a.getSupportFragmentManager().findFragmentByTag("技能") != null
                && a.getSupportFragmentManager().findFragmentByTag("技能").getView() != null, 5000));
        View tab = a.getSupportFragmentManager().findFragmentByTag("技能").getView();
        RecyclerView columns = tab.findViewById(R.id.recycler_skill);
        assertTrue(AppStart.await(() -> columns.getAdapter() != null && columns.getAdapter().getItemCount() == 1, 10000));
        ViewGroup banner = tab.findViewById(R.id.vp_top);
        assertEquals(2, ((ViewPager) banner.getChildAt(0)).getAdapter().getCount()); // 天气, 讲故事
        RecyclerView entrances = tab.findViewById(R.id.tl_top_function);
        assertEquals(3, entrances.getAdapter().getItemCount()); // custom skills, 娱乐, 生活
        assertTrue(AppStart.seen(banner) && AppStart.seen(entrances.getChildAt(0)));
        // the header scrolls away as the user brings a skill row on the screen: the row is seen whole
        View row = ((RecyclerView) columns.getChildAt(0).findViewById(R.id.rv_skill)).getChildAt(0);
        assertTrue("skill row", AppStart.await(() -> AppStart.seenAt(row).height() == row.getHeight(), 10000));
        rowsApart(columns);
        ViewGroup refresh = tab.findViewById(R.id.refreshLayout);
        drag(refresh, 400, 100); // load more: the next page of the hot side bar
        assertTrue(AppStart.await(() -> columns.getAdapter().getItemCount() == 3, 10000));
        assertEquals("[热门技能, 娱乐技能, 生活技能]", titles(columns).toString());
        columns.scrollToPosition(0); // the first column, bound again
        rowsApart(columns);
        drag(refresh, 400, 100);
        assertTrue(AppStart.await(() -> "已经到底了".equals(ShadowToast.getTextOfLatestToast()), 5000));
        drag(refresh, 100, 400); // pull to refresh: the first page again
        assertTrue(AppStart.await(() -> columns.getAdapter().getItemCount() == 1, 10000));
        rowsApart(columns);
        assertFalse("a pull up under the header scrolls it away, loads no more", pull(refresh, 400, 100));
    }

    @Test // hot words, suggestion, result, history kept and cleared; a topic's skills and one's detail
    public void searchListAndDetail() throws Exception {
        AppStart.signIn();
        SearchActivity s = AppStart.open(new Intent(AppStart.app(), SearchActivity.class).putExtra("searchword", "天气"));
        FlowTagGroup hot = s.findViewById(R.id.grd_hot_words);
        View none = s.findViewById(R.id.layout_nocontent);
        assertTrue(AppStart.await(() -> hot.getChildCount() == 6, 10000)); // the skills' names
        EditText edit = s.findViewById(R.id.edt_search);
        edit.setText("故事");
        ListView suggestions = s.findViewById(R.id.lst_assosiate_words);
        assertTrue(AppStart.await(() -> suggestions.getAdapter() != null && suggestions.getAdapter().getCount() == 1, 10000));
        edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
        RecyclerView results = s.findViewById(R.id.rv_result);
        assertTrue(AppStart.await(() -> results.getAdapter() != null && results.getAdapter().getItemCount() == 1, 10000));
        @SuppressWarnings("unchecked")
        RecyclerView.Adapter<RecyclerView.ViewHolder> rows = (RecyclerView.Adapter<RecyclerView.ViewHolder>) results.getAdapter();
        RecyclerView.ViewHolder row = rows.createViewHolder(results, rows.getItemViewType(0));
        rows.bindViewHolder(row, 0); // the skill's row, not a copy of the search screen
        assertEquals("讲故事", ((TextView) row.itemView.findViewById(R.id.tv_skill_title)).getText().toString());
        assertNull(row.itemView.findViewById(R.id.edt_search));
        edit.setText("火星车"); // nothing found: the last search's rows go, the no-content view shows
        edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertTrue(AppStart.await(() -> !results.isShown(), 10000));
        assertTrue(none.isShown());
        ListView history = s.findViewById(R.id.list_search_hitory);
        s.findViewById(R.id.image_delete).performClick();
        assertTrue(AppStart.await(() -> history.getAdapter().getCount() == 2, 5000));
        s.findViewById(R.id.tv_clear).performClick();
        assertEquals(0, history.getAdapter().getCount());

        SkillActivity list = AppStart.open(new Intent(AppStart.app(), SkillActivity.class).putExtra("flag", true)
                .putExtra("productCode", "19002").putExtra("tile.id", "3801").putExtra("tile.showInfo.title", "娱乐"));
        RecyclerView skills = list.findViewById(R.id.recycler_skill_list);
        assertTrue(AppStart.await(() -> skills.getAdapter().getItemCount() == 2 && skills.getChildCount() > 0, 10000));
        backBesideTitle(list);
        skills.getChildAt(0).performClick(); // 讲故事
        assertTrue(AppStart.await(() -> list.findViewById(R.id.tv_desc) != null
                && "讲故事技能".equals(((TextView) list.findViewById(R.id.tv_desc)).getText().toString()), 10000));
        assertEquals("海信小聚", ((TextView) list.findViewById(R.id.tv_auth)).getText().toString());
        assertEquals("小聚小聚", ((TextView) list.findViewById(R.id.tv_aty_method)).getText().toString());
        assertEquals(1, ((RecyclerView) list.findViewById(R.id.recycler_list)).getAdapter().getItemCount());
        backBesideTitle(list);
    }

    @Test // an entrance tile without display info shows no title and opens its skill list when tapped
    public void entranceWithoutShowInfo() throws Exception {
        Column column = new Column();
        Tile tile = new Tile();
        tile.id = 3801;
        column.tiles = new ArrayList<>(Collections.singletonList(tile));
        android.app.Activity a = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        RecyclerView entrances = new RecyclerView(a);
        new FunctionEntranceTemplet(a, entrances, column, 0, null, 0, null);
        entrances.measure(0, 0);
        entrances.layout(0, 0, 1080, 400);
        assertEquals("", ((TextView) entrances.getChildAt(0).findViewById(R.id.templte_title)).getText().toString());
        entrances.getChildAt(0).performClick();
        assertEquals(SkillActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
