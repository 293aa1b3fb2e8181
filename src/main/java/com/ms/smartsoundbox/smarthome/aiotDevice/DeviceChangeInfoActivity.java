/*
 * Hosts one of two device-editing screens in R.id.main_fragment, chosen by the "which" string
 * extra. "room" shows RoomListFragment and "name" shows renameAiotDeviceFragment. Any other value
 * leaves the container empty. The AiotDevice from the "AIOTDEVICE" extra is handed to whichever
 * fragment is shown through its arguments bundle.
 */
package com.ms.smartsoundbox.smarthome.aiotDevice;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ms.smartsoundbox.R;
import com.ms.smartsoundbox.base.BaseActivity;
import com.ms.smartsoundbox.cloud.aiotmgr.AiotDataModel.AiotDevice;
import com.ms.smartsoundbox.smarthome.RoomListFragment;

public class DeviceChangeInfoActivity extends BaseActivity {

    private FragmentManager fm = null;
    private RoomListFragment roomListFragment;
    private renameAiotDeviceFragment renameFragment;
    private AiotDevice mAiotDevice;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_null);

        fm = getSupportFragmentManager();
        FragmentTransaction transcation = fm.beginTransaction();
        Intent intent = this.getIntent();
        String which = intent.getStringExtra("which");
        // The cast assumes the extra was put as an AiotDevice. A missing extra gives null, which
        // the room branch checks.
        mAiotDevice = (AiotDevice) intent.getSerializableExtra("AIOTDEVICE");

        if (which.equals("room")) {
            if (roomListFragment == null) {
                roomListFragment = new RoomListFragment();
                Bundle bundle = new Bundle();
                // The device and its room (null for a room-less device) go into the arguments
                // whenever a device was passed. Otherwise the fragment gets an empty bundle.
                if (mAiotDevice != null) {
                    bundle.putSerializable("currentroom", mAiotDevice.getDeviceRoom());
                    bundle.putSerializable("AIOTDEVICE", mAiotDevice);
                }
                roomListFragment.setArguments(bundle);
            }
            // commitAllowingStateLoss does not throw if the activity state was already saved, but
            // the replacement can then be lost on restore.
            transcation.replace(R.id.main_fragment, roomListFragment).commitAllowingStateLoss();
        } else if (which.equals("name")) {
            if (renameFragment == null) {
                renameFragment = new renameAiotDeviceFragment();
                Bundle bundle = new Bundle();
                // Unlike the room branch, the device is put here unconditionally, so the fragment
                // may receive a null device.
                bundle.putSerializable("AIOTDEVICE", mAiotDevice);
                renameFragment.setArguments(bundle);
            }
            transcation.replace(R.id.main_fragment, renameFragment).commitAllowingStateLoss();
        }
    }
}
