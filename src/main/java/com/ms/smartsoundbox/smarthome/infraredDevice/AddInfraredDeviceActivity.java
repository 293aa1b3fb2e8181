/*
 * Hosts the infrared-device flow as fragments swapped in and out of R.id.main_fragment. onCreate
 * reads the FRAGMENT_ID extra (default 0), and initView builds the fragments and the
 * FragmentManager before calling switchFragment, which needs both. The fragments call
 * switchFragment back with a step number and an optional Serializable argument: 0 start, 1 type
 * list, 2 add device, 3 rename, 4 choose a detail model. mCurrentFragment records the last step
 * shown, and step 1 uses it to decide whether Back can return to the start page.
 */
package com.ms.smartsoundbox.smarthome.infraredDevice;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.jaeger.library.StatusBarUtil;
import com.ms.smartsoundbox.R;
import com.ms.smartsoundbox.base.BaseActivity;

import java.io.Serializable;
import java.util.List;

public class AddInfraredDeviceActivity extends BaseActivity{
    public List<InfrareDevice> mDeviceList;

    startFragment mStartFragment;
    conditionerTypesFragment mListFragment;
    addDeviceFragment mAddDeviceFragment;
    renameDeviceFragment mRenameDeviceFragment;
    chooseDetailTypeFragment mChooseDetailTypeFragment;

    FragmentManager mFragmentManager ;
    /**
     * Tracks the fragment most recently put into the container. Only the identify 1 branch reads
     * it, to tell whether the user came from the start page.
     */
    Fragment mCurrentFragment = null;



    /**
     * Each branch replaces the container's fragment with commitAllowingStateLoss. For an identify
     * outside 0..4 the transaction is begun but never committed, so the screen stays as it is. For
     * steps 2 and 3 a non-null p is stored under "PARAM" in a fresh Bundle. A null p leaves that
     * fragment's earlier arguments in place.
     */
    public void switchFragment(int  identify, Serializable p){
        Bundle b = new Bundle();
        FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();

        if(identify == 0) {//首页
            // The start page is not added to the back stack, so pressing Back from it leaves the
            // activity.
            fragmentTransaction.replace(R.id.main_fragment, mStartFragment).commitAllowingStateLoss();
            mCurrentFragment = mStartFragment;
        }else if(identify == 1){
            //入口，到分类页面
            if(mCurrentFragment != null && mCurrentFragment == mStartFragment){
                //从首页点击过来可回退
                fragmentTransaction.addToBackStack(null).replace(R.id.main_fragment, mListFragment).commitAllowingStateLoss();
            }else {
                // 直接显示
                fragmentTransaction.replace(R.id.main_fragment, mListFragment).commitAllowingStateLoss();
            }
            mCurrentFragment = mListFragment;
        }else if(identify == 2){
            //添加红外设备
            if(p != null) {
                b.putSerializable("PARAM", p);
                mAddDeviceFragment.setArguments(b);
            }
            // Added to the back stack, so Back, or the fragment's own back button popping the
            // stack, returns to whichever step replaced it.
            fragmentTransaction.addToBackStack(null).replace(R.id.main_fragment, mAddDeviceFragment).commitAllowingStateLoss();
            mCurrentFragment = mAddDeviceFragment;
        }else if(identify == 3){
            //修改设备名称
            if(p != null) {
                b.putSerializable("PARAM", p);
                mRenameDeviceFragment.setArguments(b);
            }
            fragmentTransaction.addToBackStack(null).replace(R.id.main_fragment, mRenameDeviceFragment).commitAllowingStateLoss();
            mCurrentFragment = mRenameDeviceFragment;
        }else if(identify == 4){
            //选择具体型号
            if(mChooseDetailTypeFragment == null){
                mChooseDetailTypeFragment = new chooseDetailTypeFragment();
            }
            fragmentTransaction.addToBackStack(null).replace(R.id.main_fragment, mChooseDetailTypeFragment).commitAllowingStateLoss();
            mCurrentFragment = mChooseDetailTypeFragment;
        }
    }




    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_null);
        Intent i = getIntent();
        // Stays 0, the start page, when the intent is null or carries no FRAGMENT_ID extra.
        int identify = 0;//1：红外设备列表 2：红外添加设备 3：重命名设备
        if(i != null) {
            identify = i.getIntExtra("FRAGMENT_ID", 0);
        }
        initView(identify);
    }

    protected void initView(int  identify) {
        mListFragment = new conditionerTypesFragment();
        mStartFragment = new startFragment();
        mAddDeviceFragment = new addDeviceFragment();
        // addDeviceFragment.onCreate calls getArguments().getSerializable without a null check.
        // This empty Bundle keeps that call working when the step is opened with p == null.
        mAddDeviceFragment.setArguments(new Bundle());
        mRenameDeviceFragment = new renameDeviceFragment();
        // Must be set before switchFragment, which begins its transaction on this manager.
        mFragmentManager = getSupportFragmentManager();
        switchFragment(identify, null);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the light status bar flag (dark icons) and the white status bar
        // colour are applied again after returning from another screen.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.white), 0);

    }

    @Override
    public void onBackPressed() {

        // The default handling pops fragment back stack entries added by switchFragment before it
        // finishes the activity.
        super.onBackPressed();
    }
}
