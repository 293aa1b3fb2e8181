/*
 * Hosts the skill screens in one container and shows either a skill list or a single skill's
 * details. onCreate reads the tile id, product code, title and flag extras and places the first
 * fragment. The fragments later call switchFragment to swap screens with back-stack entries. The
 * list fragment stores the clicked row in mPosition so it can scroll back to that row.
 */
package com.ms.smartsoundbox.SkillList;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ms.smartsoundbox.R;
import com.ms.smartsoundbox.base.BaseActivity;

public class SkillActivity extends BaseActivity {
    private FragmentManager fm;
    private SkillListFragment mSkillListFragment;
    private SkillInfoFragment mSkillInfoFragment;
    private String skill_id;
    private String productCode;
    /**
     * Index of the last clicked list row: SkillListFragment writes it on a click and scrolls to it
     * after reloading.
     */
    public int mPosition;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_null);
        Intent intent = getIntent();
        skill_id = intent.getStringExtra("tile.id");
        productCode = intent.getStringExtra("productCode");
        String skillTitle = intent.getStringExtra("tile.showInfo.title");
        boolean flag = intent.getBooleanExtra("flag", false);
        fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // When flag is true, the list opens and the saved row resets to 0. Otherwise the details
        // open alone with flag 0 in their arguments, and that value later makes their Back button
        // finish this activity.
        if (flag) {
            if (mSkillListFragment == null) {
                mSkillListFragment = new SkillListFragment();
            }
            Bundle bundle = new Bundle();
            bundle.putSerializable("tile.id", skill_id);
            bundle.putSerializable("productCode", productCode);
            bundle.putSerializable("tile.showInfo.title", skillTitle);
            setPosition(0);
            mSkillListFragment.setArguments(bundle);
            //替换content为指定的布局
            ft.replace(R.id.main_fragment, mSkillListFragment).commitAllowingStateLoss();
        } else {
            if (mSkillInfoFragment == null) {
                mSkillInfoFragment = new SkillInfoFragment();
            }
            Bundle bundle = new Bundle();
            bundle.putSerializable("tile.id", skill_id);
            bundle.putSerializable("productCode", productCode);
            bundle.putSerializable("tile.showInfo.title", skillTitle);
            bundle.putSerializable("flag",0);
            mSkillInfoFragment.setArguments(bundle);
            //替换content为指定的布局
            ft.replace(R.id.main_fragment, mSkillInfoFragment).commitAllowingStateLoss();
        }
    }

    public void setPosition(int position) {
        this.mPosition = position;
    }

    /**
     * flag 1 shows the list and flag 2 shows the details. Each case replaces the container and
     * adds a back-stack entry, so Back returns to the previous fragment, and the cached fragment
     * instance is reused with the new arguments. Any other value commits nothing.
     */
    public void switchFragment(int flag, Bundle bundle) {
        FragmentTransaction ft = fm.beginTransaction();
        switch (flag) {
            case 1:
                if (mSkillListFragment == null) {
                    mSkillListFragment = new SkillListFragment();
                }
                mSkillListFragment.setArguments(bundle);
                //替换content为指定的布局
                ft.addToBackStack(null).replace(R.id.main_fragment, mSkillListFragment).commitAllowingStateLoss();
                break;
            case 2:
                if (mSkillInfoFragment == null) {
                    mSkillInfoFragment = new SkillInfoFragment();
                }
                mSkillInfoFragment.setArguments(bundle);
                //替换content为指定的布局
                ft.addToBackStack(null).replace(R.id.main_fragment, mSkillInfoFragment).commitAllowingStateLoss();
                break;
        }
    }
}
