/*
 * Hosts the habit (alarm) screens in one container, R.id.main_fragment, and swaps them through
 * switchFragment, which the course adapters call with an index and a Bundle of arguments. Each
 * index owns one cached fragment field and one tag. The field is first refilled from the manager
 * by tag and created only if still missing, so a recreated activity reuses restored fragments
 * instead of stacking duplicates. Index 0 is the home screen and is placed without a back-stack
 * entry, while every other screen is pushed onto the back stack so back returns to the previous
 * one. onCreate must set fm before any switch call.
 */
package com.ms.smartsoundbox.habit;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.jaeger.library.StatusBarUtil;
import com.ms.smartsoundbox.R;
import com.ms.smartsoundbox.base.BaseActivity;
import com.ms.smartsoundbox.habit.fragment.CourseDetailFragment;
import com.ms.smartsoundbox.habit.fragment.CourseDetailFragment_;
import com.ms.smartsoundbox.habit.fragment.CourseModifyFragment;
import com.ms.smartsoundbox.habit.fragment.CourseSelectFragment;
import com.ms.smartsoundbox.habit.fragment.HabitFragment;
import com.ms.smartsoundbox.habit.fragment.HabitWordsFragment;
import com.ms.smartsoundbox.habit.fragment.SwitchFragment;
import com.ms.smartsoundbox.utils.Logger;

/**************************************************
 * Describe: 习惯养成（闹铃）
 *************************************************/
public class HabitActivity extends BaseActivity {

    public static final String TAG = "HabitActivity";

    /**
     * Support fragment manager set in onCreate; switchFragment dereferences it on every call.
     */
    private FragmentManager fm;
    public int mPosition = -1;
    /**
     * Cached screen instances, one per switchFragment index, each paired with the tag string of
     * the same name; the tag, not the field, decides whether a screen is already attached.
     */
    private HabitFragment habitFragment;
    private CourseModifyFragment modifyFragment;
    private CourseSelectFragment selectFragment;
    private CourseDetailFragment detailFragment;
    private HabitWordsFragment wordsFragment;
    private SwitchFragment switchFragment;
    private CourseDetailFragment_ detailFragment_;
    private Bundle mPreBundle;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout supplies the R.id.main_fragment container that every switchFragment
        // transaction targets.
        setContentView(R.layout.activity_null);

        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);//设置字体和背景颜色，颜色为白色，字体深色
        StatusBarUtil.setColor(this, getResources().getColor(R.color.white), 0);

        fm = getSupportFragmentManager();

        // A fresh creation starts on the habit home screen with no arguments. After recreation the
        // manager restores the previous screens and their arguments.
        if (savedInstanceState == null) {
            switchFragment(0, null);
        }
    }

    /*****************************************************************************
     * switchFragment
     *
     *
     * @param index 列表序列号
     *                  case 0: 习惯首页
     *                  case 1：创建或修改
     *                  case 2：课程选择
     *                  case 3：课程详情
     *              bundle
     *                  为当前fragment携带的参数
     *
     * ****************************************************************************/
    public void switchFragment(int index, Bundle bundle) {

        // One transaction per call, committed inside the matched case, so an index outside 0 to 6
        // begins a transaction that is never committed and leaves the screen unchanged.
        FragmentTransaction transaction = fm.beginTransaction();

        switch (index) {
            case 0:  //习惯首页

                if (habitFragment == null) {
                    // The field is empty on first use and after recreation; looking up the tag
                    // recovers a fragment the manager restored, e.g. after a rotation the home
                    // fragment comes back under "habitFragment" and is reused.
                    habitFragment = (HabitFragment) fm.findFragmentByTag("habitFragment");
                }
                if (habitFragment == null) {
                    habitFragment = new HabitFragment();
                }
                // Arguments are replaced on every call, so a null bundle clears whatever the
                // previous call passed.
                habitFragment.setArguments(bundle);
                // A fresh instance is neither added nor tagged, so it is attached; an instance
                // that is already known is only shown, which keeps its current view instead of
                // recreating it.
                if (!habitFragment.isAdded() && fm.findFragmentByTag("habitFragment") == null) {
                    // replace without addToBackStack makes the home screen the bottom of the
                    // stack; commitAllowingStateLoss lets the switch run even after state was
                    // saved, but the change may then be lost if the activity is restored.
                    transaction.replace(R.id.main_fragment, habitFragment, "habitFragment").commitAllowingStateLoss();
                } else {
                    transaction.show(habitFragment).commitAllowingStateLoss();
                }
                break;

            case 1:  //创建或修改
                if (modifyFragment == null) {
                    modifyFragment = (CourseModifyFragment) fm.findFragmentByTag("modifyFragment");
                }
                if (modifyFragment == null) {
                    modifyFragment = new CourseModifyFragment();
                }
                modifyFragment.setArguments(bundle);
                if (!modifyFragment.isAdded() && fm.findFragmentByTag("modifyFragment") == null) {
                    // Pushed with addToBackStack, so back undoes the replace and brings the
                    // previous screen back; both course adapters open this index with a
                    // "course_record" bundle.
                    transaction.addToBackStack(null).replace(R.id.main_fragment, modifyFragment, "modifyFragment").commitAllowingStateLoss();
                } else {
                    transaction.show(modifyFragment).commitAllowingStateLoss();
                }
                break;

            case 2: //课程选择
                if (selectFragment == null) {
                    selectFragment = (CourseSelectFragment) fm.findFragmentByTag("selectFragment");
                }
                if (selectFragment == null) {
                    selectFragment = new CourseSelectFragment();
                }
                selectFragment.setArguments(bundle);
                if (!selectFragment.isAdded() && fm.findFragmentByTag("selectFragment") == null) {
                    transaction.addToBackStack(null).replace(R.id.main_fragment, selectFragment, "selectFragment").commitAllowingStateLoss();
                } else {
                    transaction.show(selectFragment).commitAllowingStateLoss();
                }
                break;

            // Opened by a CourseAdapter item click with the same "course_record" bundle.
            case 3: //课程详情
                if (detailFragment == null) {
                    detailFragment = (CourseDetailFragment) fm.findFragmentByTag("detailFragment");
                }
                if (detailFragment == null) {
                    detailFragment = new CourseDetailFragment();
                }
                detailFragment.setArguments(bundle);
                if (!detailFragment.isAdded() && fm.findFragmentByTag("detailFragment") == null) {
                    transaction.addToBackStack(null).replace(R.id.main_fragment, detailFragment, "detailFragment").commitAllowingStateLoss();
                } else {
                    transaction.show(detailFragment).commitAllowingStateLoss();
                }
                Logger.d(TAG, "run");
                break;
            // Cases 4 and 5 repeat the lookup, create, set-arguments and add-or-show sequence
            // under their own tags.
            case 4:
                if (wordsFragment == null) {
                    wordsFragment = (HabitWordsFragment) fm.findFragmentByTag("wordsFragment");
                }
                if (wordsFragment == null) {
                    wordsFragment = new HabitWordsFragment();
                }
                wordsFragment.setArguments(bundle);
                if (!wordsFragment.isAdded() && fm.findFragmentByTag("wordsFragment") == null) {
                    transaction.addToBackStack(null).replace(R.id.main_fragment, wordsFragment, "wordsFragment").commitAllowingStateLoss();
                } else {
                    transaction.show(wordsFragment).commitAllowingStateLoss();
                }
                break;
            case 5:
                if (switchFragment == null) {
                    switchFragment = (SwitchFragment) fm.findFragmentByTag("switchFragment");
                }
                if (switchFragment == null) {
                    switchFragment = new SwitchFragment();
                }
                switchFragment.setArguments(bundle);
                if (!switchFragment.isAdded() && fm.findFragmentByTag("switchFragment") == null) {
                    transaction.addToBackStack(null).replace(R.id.main_fragment, switchFragment, "switchFragment").commitAllowingStateLoss();
                } else {
                    transaction.show(switchFragment).commitAllowingStateLoss();
                }
                break;
            // Second course detail screen, opened by a CourseAdapter_ item click; its distinct tag
            // lets both detail screens coexist in the manager.
            case 6:
                if (detailFragment_ == null) {
                    detailFragment_ = (CourseDetailFragment_) fm.findFragmentByTag("detailFragment_");
                }
                if (detailFragment_ == null) {
                    detailFragment_ = new CourseDetailFragment_();
                }
                detailFragment_.setArguments(bundle);
                if (!detailFragment_.isAdded() && fm.findFragmentByTag("detailFragment_") == null) {
                    transaction.addToBackStack(null).replace(R.id.main_fragment, detailFragment_, "detailFragment_").commitAllowingStateLoss();
                } else {
                    transaction.show(detailFragment_).commitAllowingStateLoss();
                }
                break;
        }

    }

}
