/*
 * Hosts the alarm screens in the single container R.id.main_fragment, starting with the clock
 * list. switchFragment swaps in the type, add/edit, theme and list pages on the back stack. Key
 * presses go to the theme or clock page while it is shown, and after recreation the fragment
 * restored into the container is reattached to its field.
 */
package com.ms.smartsoundbox.clock.version_type;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.jaeger.library.StatusBarUtil;
import com.ms.smartsoundbox.R;
import com.ms.smartsoundbox.base.BaseActivity;
import com.ms.smartsoundbox.clock.version_type.fragment.AddFragment;
import com.ms.smartsoundbox.clock.version_type.fragment.ClockFragment;
import com.ms.smartsoundbox.clock.version_type.fragment.ThemFragment;
import com.ms.smartsoundbox.clock.version_type.fragment.TypeFragment;

public class ClockTypeActivity extends BaseActivity {


    private FragmentManager fm;
    /**
     * After recreation, only the field for the fragment currently in the container is set; the
     * others are created on demand by switchFragment.
     */
    private TypeFragment mTypeFragment;
    private ThemFragment mThemeFragment;
    private AddFragment mAddFragment;
    private ClockFragment clockFragment;


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The visible theme page gets first claim on key events, then the visible clock list.
        // Their return value is passed straight back, so they decide whether the key is consumed.
        if (mThemeFragment != null && mThemeFragment.isAdded() && mThemeFragment.isVisible() && !mThemeFragment.isDetached()) {
            return mThemeFragment.onKeyDown(keyCode, event);
        }
        if (clockFragment != null && clockFragment.isAdded() && clockFragment.isVisible() && !clockFragment.isDetached()) {
            return clockFragment.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_null);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        //设置状态栏颜色
        StatusBarUtil.setColor(this, getResources().getColor(R.color.white), 0);

        fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        //主要fragment
        if (clockFragment == null) {
            clockFragment = new ClockFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable("title", "设置闹钟");
            clockFragment.setArguments(bundle);
        }
        // Only a fresh start puts the clock list in place. On recreation the fragment manager has
        // already restored whichever page was showing, so its reference is looked up instead.
        if (savedInstanceState == null) {
            transaction.replace(R.id.main_fragment, clockFragment).commitAllowingStateLoss();
        } else {
            Fragment current = fm.findFragmentById(R.id.main_fragment);
            if (current instanceof ClockFragment) {
                clockFragment = (ClockFragment) current;
            } else if (current instanceof ThemFragment) {
                mThemeFragment = (ThemFragment) current;
            } else if (current instanceof AddFragment) {
                mAddFragment = (AddFragment) current;
            } else if (current instanceof TypeFragment) {
                mTypeFragment = (TypeFragment) current;
            }
        }
    }

    /*page=0 类型选择  page=1 添加闹钟  page=2 闹钟主题  page=3 闹钟主页*/
    public void switchFragment(int page, Bundle bundle) {
        // Every case replaces the container and adds to the back stack, so Back returns to the
        // previous page. commitAllowingStateLoss lets the switch proceed even after state has been
        // saved.
        switch (page) {
            case 0://类型选择
                // The type page is recreated on each visit, whereas the add and theme pages are
                // reused with fresh arguments.
                mTypeFragment = new TypeFragment();
                mTypeFragment.setArguments(bundle);
                fm.beginTransaction().addToBackStack(null).replace(R.id.main_fragment, mTypeFragment).commitAllowingStateLoss();
                break;
            case 1://添加闹钟
                if (mAddFragment == null) {
                    mAddFragment = new AddFragment();
                }
                mAddFragment.setArguments(bundle);
                fm.beginTransaction().addToBackStack(null).replace(R.id.main_fragment, mAddFragment).commitAllowingStateLoss();
                break;
            case 2://主题
                if (mThemeFragment == null) {
                    mThemeFragment = new ThemFragment();
                }
                mThemeFragment.setArguments(bundle);
                fm.beginTransaction().addToBackStack(null).replace(R.id.main_fragment, mThemeFragment).commitAllowingStateLoss();
                break;
            case 3://主页
                // Page 3 sets no arguments, so a reused clock list keeps the title bundle it was
                // given in onCreate.
                if (clockFragment == null) {
                    clockFragment = new ClockFragment();
                }
                fm.beginTransaction().addToBackStack(null).replace(R.id.main_fragment, clockFragment).commitAllowingStateLoss();
                break;
        }
    }
}
