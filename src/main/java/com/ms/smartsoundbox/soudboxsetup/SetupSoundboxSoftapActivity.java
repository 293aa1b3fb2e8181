package com.ms.smartsoundbox.soudboxsetup;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.ms.smartsoundbox.R;
import com.ms.smartsoundbox.soudboxsetup.softap.Env;

/**
 * SoftAP set-up: asks the user to join the speaker's hotspot in the Wi-Fi settings, then, once
 * joined, sends the home network through setWifiSoftapFragment.
 */
public class SetupSoundboxSoftapActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_null);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.main_fragment, new enterSoftapFragment()).commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        boolean onHotspot = Env.isWifiConnected(this) && Env.getConnectingSSID(this).startsWith("Rockchip-Echo-");
        // on the back stack: setWifiSoftapFragment pops itself back here when the phone leaves the hotspot
        if (onHotspot && !(getSupportFragmentManager().findFragmentById(R.id.main_fragment) instanceof setWifiSoftapFragment)) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.main_fragment, new setWifiSoftapFragment())
                    .addToBackStack(null)
                    .commitAllowingStateLoss();
        }
    }
}
