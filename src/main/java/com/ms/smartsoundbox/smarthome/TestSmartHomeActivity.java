package com.ms.smartsoundbox.smarthome;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.ms.smartsoundbox.R;
import com.ms.smartsoundbox.base.BaseActivity;
import com.ms.smartsoundbox.tvcompanion.TvHelpSupportListFragment;

/**
 * Hosts a TvHelpSupportListFragment in main_fragment of activity_null.
 */
public class TestSmartHomeActivity extends BaseActivity {

    TvHelpSupportListFragment smartHomeFragment;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_null);
        smartHomeFragment = new TvHelpSupportListFragment();
        // Allowing state loss lets the commit run even after state was saved.
        getSupportFragmentManager().beginTransaction().replace(R.id.main_fragment, smartHomeFragment).commitAllowingStateLoss();
    }
}
