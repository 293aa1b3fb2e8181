/*
 * Hosts the alarm screens in one container view and swaps them on request. onCreate installs the
 * main list page with its title argument and no back-stack entry. switchFragment then replaces the
 * container with the add/edit page, the theme list or the main page, each pushed onto the back
 * stack so Back returns to the previous page. Fragments are kept in fields and reused with fresh
 * arguments. While the theme page is showing, key presses go to it instead of the activity.
 */
package com.ms.smartsoundbox.clock.version_original;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.jaeger.library.StatusBarUtil;
import com.ms.smartsoundbox.R;
import com.ms.smartsoundbox.base.BaseActivity;

public class ClockActivity extends BaseActivity {

    private ClockFragment clockFragment;    //闹钟主页面
    private ClockAddFragment mAddFragment;  //添加或编辑闹钟的页面
    private FragmentManager fm;
    private ClockThemFragment mThemeFragment;   //闹钟主题模式列表页面

    // 主题页面显示时，按键事件交给主题页面处理
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // All four checks must hold before the theme page gets the key; otherwise normal activity
        // handling applies.
        if (mThemeFragment != null && mThemeFragment.isAdded() && mThemeFragment.isVisible()
                && !mThemeFragment.isDetached()) {
            return mThemeFragment.onKeyDown(keyCode, event);
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_null);

        //浅色状态栏
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        StatusBarUtil.setColor(this, getResources().getColor(R.color.white), 0);
        fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();

        if (clockFragment == null) {
            clockFragment = new ClockFragment();
            Bundle args = new Bundle();
            args.putSerializable("title", "设置闹钟");
            clockFragment.setArguments(args);
        }
        // commitAllowingStateLoss does not throw if state was already saved, at the cost that this
        // change may be lost on restore.
        transaction.replace(R.id.main_fragment, clockFragment).commitAllowingStateLoss();
    }

    /**
     * Fragment 的切换，bundle 中有传递的数据
     */
    public void switchFragment(int flag, Bundle args) {

        // Flag 1 is the add/edit page, 2 the theme list and 3 the main list; any other value does
        // nothing. Flag 3 keeps the main page's existing arguments.
        switch (flag) {
            case 1:
                if (mAddFragment == null) {
                    mAddFragment = new ClockAddFragment();
                }
                mAddFragment.setArguments(args);
                fm.beginTransaction()
                        .addToBackStack(null)
                        .replace(R.id.main_fragment, mAddFragment).commitAllowingStateLoss();
                break;
            case 2:
                if (mThemeFragment == null) {
                    mThemeFragment = new ClockThemFragment();
                }
                mThemeFragment.setArguments(args);
                fm.beginTransaction()
                        .addToBackStack(null)
                        .replace(R.id.main_fragment, mThemeFragment).commitAllowingStateLoss();
                break;
            case 3:
                if (clockFragment == null) {
                    clockFragment = new ClockFragment();
                }
                fm.beginTransaction()
                        .addToBackStack(null)
                        .replace(R.id.main_fragment, clockFragment).commitAllowingStateLoss();
                break;
            default:
                break;
        }
    }
}
