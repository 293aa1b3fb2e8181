/*
 * The add-device step. It reads the InfrareDevice passed by switchFragment(2, ...), shows its name
 * under a fixed title, and on the add button hands the same object to switchFragment(3, ...) for
 * renaming. The back button pops the activity's fragment back stack.
 */
package com.ms.smartsoundbox.smarthome.infraredDevice;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.ms.smartsoundbox.R;

public class addDeviceFragment extends Fragment implements View.OnClickListener {
    private AddInfraredDeviceActivity mActivity;
    private InfrareDevice mDevice;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Casting the host to AddInfraredDeviceActivity requires this fragment to be hosted only
        // by that activity; any other host throws ClassCastException here.
        mActivity = (AddInfraredDeviceActivity)getActivity();
        // Reads the InfrareDevice under "PARAM". Without a device, mDevice is null: no name is
        // shown and the add button does nothing.
        mDevice = (InfrareDevice)getArguments().getSerializable("PARAM");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View v =  inflater.inflate(R.layout.fragment_add_cond, container, false);
        ((TextView)v.findViewById(R.id.tv_title)).setText(R.string.add_infrared_device);
        if (mDevice != null) {
            ((TextView)v.findViewById(R.id.con_name)).setText(mDevice.mName);
        }
        v.findViewById(R.id.btn_back).setOnClickListener(this);
        v.findViewById(R.id.add_btn).setOnClickListener(this);
        return v;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_back:
                // Popping the back stack restores the fragment this step replaced, because
                // switchFragment adds step 2 to the back stack.
                getFragmentManager().popBackStack();
                break;
            case R.id.add_btn:
                if (mDevice != null) {
                    // The same device object is forwarded, so the rename step receives it under
                    // "PARAM".
                    mActivity.switchFragment(3, mDevice);
                }
                break;

        }
    }
}
