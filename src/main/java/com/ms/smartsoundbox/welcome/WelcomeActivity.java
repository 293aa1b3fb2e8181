/*
 * Hosts the welcome flow in one container. welcomeFragment is shown at start, and switchFragment
 * swaps in userDeclareFragment with a back-stack entry. mCurrentFragment tracks which of the two
 * is showing, so a back press pops the declaration and returns to welcome; from welcome it falls
 * through to the default behavior. While the user is logged in, any key finishes the activity.
 */
package com.ms.smartsoundbox.welcome;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.zalmevik.ms.fly2tv.account.SignonManager;
import com.jaeger.library.StatusBarUtil;
import com.ms.smartsoundbox.R;
import com.ms.smartsoundbox.base.BaseActivity;

public class WelcomeActivity extends BaseActivity {
    Fragment mCurrentFragment;
    welcomeFragment mWelcomeFragment;
    userDeclareFragment mDeclareFragment;

    FragmentManager fm;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_null);
        StatusBarUtil.setColor(this, this.getResources().getColor(R.color.white));

        fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // The field is always null in a new instance, so every onCreate builds a fresh welcome
        // fragment.
        if (mWelcomeFragment == null) {
            mWelcomeFragment = new welcomeFragment();
            mCurrentFragment = mWelcomeFragment;
        }

        // commitAllowingStateLoss commits even after state was saved, at the cost of the change
        // not being restored.
        transaction.replace(R.id.main_fragment, mWelcomeFragment).commitAllowingStateLoss();

    }

    @Override
    public void onResume() {
        super.onResume();
        //文字黑色
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        //白色 透明度：0
        StatusBarUtil.setColor(this, getResources().getColor(R.color.white), 0);

    }


    @Override
    public void onBackPressed() {
        // Reference comparison: before any switchFragment call, mDeclareFragment is null while
        // mCurrentFragment is the welcome fragment, so this is false.
        if (mCurrentFragment == mDeclareFragment) {
            // Undoes the replace that switchFragment put on the back stack, bringing welcome back
            // right away.
            fm.popBackStackImmediate();
            mCurrentFragment = mWelcomeFragment;
        } else {
            super.onBackPressed();
        }

    }

    /**
     * The flag is stored as a Serializable under "flag", and userDeclareFragment unboxes it in
     * onCreate; one declaration instance is reused across calls.
     */
    public void switchFragment(int flag) {
        if (mDeclareFragment == null) {
            mDeclareFragment = new userDeclareFragment();
        }
        mCurrentFragment = mDeclareFragment;
        Bundle bundle = new Bundle();
        bundle.putSerializable("flag", flag);
        mDeclareFragment.setArguments(bundle);
        // Adding to the back stack is what lets the pop in onBackPressed restore the welcome
        // fragment.
        fm.beginTransaction().addToBackStack(null).replace(R.id.main_fragment, mDeclareFragment).commitAllowingStateLoss();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Any key, not only back, finishes the activity once logged in.
        if (SignonManager.getInstance().isLogin()) {
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
