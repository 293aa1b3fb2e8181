package com.ms.smartsoundbox.smarthome;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.ms.smartsoundbox.tvcompanion.TvCompanionActivity;
import com.ms.smartsoundbox.utils.Config;

/**
 * Shows the TvHelpSupportListFragment in its own host, TvCompanionActivity, which gives it its
 * "title" argument and takes its back button.
 */
public class TestSmartHomeActivity extends TvCompanionActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        switchFragment(Config.FRAGMENT_HELP, false, "");
    }
}
