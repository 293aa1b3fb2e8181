/*
 * Hosts four fragment screens (platform types, platform detail, TV list, supported devices) in one
 * container and swaps between them. The starting screen comes from the FRAGMENT_ID extra.
 * Fragments call switchFragment to move between screens, and onBackPressed walks back up that
 * hierarchy. When an authorization page started for a result reports success, the platform code it
 * returns is handed to the detail screen to sync devices.
 */
package com.ms.smartsoundbox.smarthome.aiot;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ms.smartsoundbox.R;
import com.ms.smartsoundbox.base.BaseActivity;
import com.ms.smartsoundbox.cloud.aiotmgr.AiotDataModel.AiotPlatform;
import com.ms.smartsoundbox.utils.Logger;

import java.io.Serializable;

public class IOTMainActivity extends BaseActivity {

    private static final String TAG = IOTMainActivity.class.getSimpleName();
    /**
     * Request code compared in onActivityResult; a result arriving with any other request code is
     * ignored.
     */
    public static final int RESULT_CODE_IOT=23332;

    private FragmentManager mFragmentManager;
    private PlatformTypeFragment platformTypeFragment;
    private PlatformDetailFragment platformDetailFragment;
    private AiotTvListFragment aiotTvListFragment;
    private PlatformSupportDevicesFragment platformSupportDevicesFragment;
    /**
     * The fragment last shown by switchFragment; onBackPressed compares it by identity against the
     * four instances to choose where back goes.
     */
    private Fragment mCurrentFragment;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_null);
        Intent intent = getIntent();
        // Defaults to 0, the platform type screen, when there is no intent or no FRAGMENT_ID
        // extra.
        int fragmentId=0;
        if (intent != null) {
            fragmentId = getIntent().getIntExtra("FRAGMENT_ID",0);
        }
        initView(fragmentId);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.i(TAG," onActivityResult requestCode: "+requestCode+" resultCode: "+resultCode+" intent: "+data);
        // Acts only on the RESULT_CODE_IOT request and only when the returned intent carries
        // result "success", as the web authorization page sets on a completed grant; resultCode
        // itself is not checked.
        if(requestCode==RESULT_CODE_IOT&&data!=null&&"success".equals(data.getStringExtra("result"))){
            if(data!=null){
                String platformCode=data.getStringExtra("platformCode");
                // The second argument is always true here; platformDetailFragment already exists
                // because initView runs in onCreate.
                platformDetailFragment.syncDevice(platformCode,true);
            }

        }
    }

    /**
     * Each fragment is created once; later switches reuse these same instances, so values set on
     * them, such as the platform or partner, persist between visits.
     */
    protected void initView(int fragmentId) {

        mFragmentManager = getSupportFragmentManager();
        platformTypeFragment = new PlatformTypeFragment();
        platformDetailFragment = new PlatformDetailFragment();
        aiotTvListFragment = new AiotTvListFragment();
        platformSupportDevicesFragment=new PlatformSupportDevicesFragment();
        switchFragment(fragmentId, null);

    }

    /**
     * Replaces the container with the fragment for fragID and records it as current: 0 type list,
     * 1 detail (obj goes to setPlatform), 2 TV list, 3 supported devices (obj must be an
     * AiotPlatform or null, or the cast throws). Any other id leaves the screen and
     * mCurrentFragment unchanged and the transaction uncommitted.
     */
    public void switchFragment(int fragID, Serializable obj) {
        FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
        // 显示fragment
        switch (fragID) {
            case 0:
                mCurrentFragment = platformTypeFragment;
                // commitAllowingStateLoss lets the switch run even after the activity has saved
                // its state, at the cost of that transaction possibly not being restored.
                fragmentTransaction.replace(R.id.main_fragment,platformTypeFragment).commitAllowingStateLoss();
                break;
            case 1:
                mCurrentFragment = platformDetailFragment;
                platformDetailFragment.setPlatform(obj);
                fragmentTransaction.replace(R.id.main_fragment,platformDetailFragment).commitAllowingStateLoss();
                break;
            case 2:
                mCurrentFragment = aiotTvListFragment;
                fragmentTransaction.replace(R.id.main_fragment,aiotTvListFragment).commitAllowingStateLoss();
                break;
            case 3:
                mCurrentFragment = platformSupportDevicesFragment;
                // The partner is set before the replace so the fragment's onResume can build its
                // list from it.
                platformSupportDevicesFragment.setPartner((AiotPlatform) obj);
                fragmentTransaction.replace(R.id.main_fragment,platformSupportDevicesFragment).commitAllowingStateLoss();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Detail and TV list go back to the type list. The supported-devices list goes back to
        // detail with a null object, whereas its own back button passes the partner. From the type
        // list, back closes the activity.
        if(mCurrentFragment == platformDetailFragment || mCurrentFragment == aiotTvListFragment){
            switchFragment(0,null);
        }else if( mCurrentFragment == platformSupportDevicesFragment){
            switchFragment(1,null);
        }else{
            super.onBackPressed();
        }
    }
}
