/*
 * Robolectric test of the home page activity: after sign-in and speaker binding it waits for four
 * tab titles, checks their order and that no extra title bar is shown, switches tabs, then presses
 * Back twice. tabTitles walks a view tree to collect the tab indicator texts, and the music and
 * settings tests reuse it to wait for the tabs.
 */
package com.ms.smartsoundbox.homepage;

import android.view.KeyEvent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTabHost;

import com.ms.smartsoundbox.AppStart;
import com.ms.smartsoundbox.R;
import com.ms.smartsoundbox.StartApp;
import com.ms.smartsoundbox.setting.SettingFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home page's tabs come from the cloud, switch, and a double Back leaves the app. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartApp.class)
public class HomaPageActivityTest {

    /** The titles of the tab indicators (TabItem views) the home page put up. */
    public static List<String> tabTitles(View v) {
        List<String> titles = new ArrayList<>();
        // Only views with the indicator text id count, so other text in the tab host is skipped;
        // the cast assumes that id always sits on a TextView.
        if (v.getId() == R.id.tab_tv_text) {
            titles.add(((TextView) v).getText().toString());
        } else if (v instanceof ViewGroup) {
            // Depth-first in child order, so the titles come out in the order the indicators are
            // laid out.
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                titles.addAll(tabTitles(((ViewGroup) v).getChildAt(i)));
            }
        }
        return titles;
    }

    @Test
    public void tabsFromCloudSwitchAndDoubleBackExits() throws Exception {
        AppStart.signIn();
        AppStart.bindSpeaker();
        final HomaPageActivity a = Robolectric.buildActivity(HomaPageActivity.class).setup().get();
        final FragmentTabHost host = a.findViewById(android.R.id.tabhost);
        // The tabs arrive after a load, so the test polls until exactly four titles exist rather
        // than reading them once.
        assertTrue(AppStart.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return tabTitles(host).size() == 4;
            }
        }, 10000));
        assertEquals(Arrays.asList("音乐", "技能", "智能家居", "我的"), tabTitles(host));
        // This passes only if AppStart.withWord finds no view with that word anywhere under the
        // decor view.
        assertNull("a second title bar over the page's own", AppStart.withWord(a.getWindow().getDecorView(), "智能音箱"));

        host.setCurrentTab(3);
        // Idling the main looper runs the pending fragment transaction from setCurrentTab;
        // otherwise findFragmentByTag could still return the old tab or null.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment shown = a.getSupportFragmentManager().findFragmentByTag(host.getCurrentTabTag());
        assertTrue(shown instanceof SettingFragment);
        assertEquals("我的", a.tabTitle);

        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The same ACTION_DOWN event is reused: the first press must leave the activity running,
        // and the second, after the looper idles, must finish it.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertFalse(a.isFinishing());
        a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.isFinishing());
    }
}
