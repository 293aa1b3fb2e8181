/*
 * Intro page of the infrared-device flow: it inflates its layout, sets the title, and sends the
 * back and add buttons to one click handler that acts on the hosting activity.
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

/**
 * Start page of the infrared flow: a short intro and a button leading to the type list (step 1).
 */
public class startFragment extends Fragment implements View.OnClickListener {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_infrared_start, container, false);
        ((TextView) v.findViewById(R.id.tv_title)).setText(R.string.add_infrared_device);
        v.findViewById(R.id.btn_back).setOnClickListener(this);
        v.findViewById(R.id.add_btn).setOnClickListener(this);
        return v;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                // Back closes the whole hosting activity, not just this page.
                getActivity().finish();
                break;
            // The cast assumes the host is AddInfraredDeviceActivity; any other host throws
            // ClassCastException on this tap.
            case R.id.add_btn:
                ((AddInfraredDeviceActivity) getActivity()).switchFragment(1, null);
                break;
        }
    }
}
