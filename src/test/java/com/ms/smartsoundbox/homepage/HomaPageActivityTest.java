package com.ms.smartsoundbox.homepage;

import android.view.KeyEvent;
import android.widget.TabWidget;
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
import static org.junit.Assert.assertTrue;

/** J3: the home page's tabs come from the cloud, switch, and a double Back leaves the app. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartApp.class)
public class HomaPageActivityTest {

    @Test
    public void tabsFromCloudSwitchAndDoubleBackExits() throws Exception {
        final HomaPageActivity a = Robolectric.buildActivity(HomaPageActivity.class).setup().get();
        final FragmentTabHost host = a.findViewById(android.R.id.tabhost);
        assertTrue(AppStart.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return host.getTabWidget() != null && host.getTabWidget().getTabCount() == 4;
            }
        }, 10000));
        TabWidget tabs = host.getTabWidget();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.add(((TextView) tabs.getChildTabViewAt(i).findViewById(R.id.tab_tv_text)).getText().toString());
        }
        assertEquals(Arrays.asList("音乐", "技能", "智能家居", "我的"), titles);

        tabs.getChildTabViewAt(3).performClick();
        AppStart.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return false;
            }
        }, 300);
        Fragment shown = a.getSupportFragmentManager().findFragmentByTag(host.getCurrentTabTag());
        assertTrue(shown instanceof SettingFragment);
        assertEquals("我的", a.tabTitle);

        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertFalse(a.isFinishing());
        a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        AppStart.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return a.isFinishing();
            }
        }, 2000);
        assertTrue(a.isFinishing());
    }
}
