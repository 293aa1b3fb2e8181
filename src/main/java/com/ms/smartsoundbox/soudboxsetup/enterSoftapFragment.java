/*
 * A soft AP setup screen. Continue opens the system Wi-Fi settings page, and back pops the
 * fragment and finishes the host activity.
 */
package com.ms.smartsoundbox.soudboxsetup;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.ms.smartsoundbox.R;

public class enterSoftapFragment extends Fragment implements View.OnClickListener {

    /**
     * The host must be SetupSoundboxSoftapActivity, because the cast in onCreate throws for any
     * other activity.
     */
    private SetupSoundboxSoftapActivity mActivity;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = (SetupSoundboxSoftapActivity) getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_enter_softap, container, false);
        TextView title = view.findViewById(R.id.tv_title);
        title.setText(R.string.soundbox_wifi_setup);
        view.findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
                mActivity.finish();
            }
        });
        view.findViewById(R.id.paring_continue).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // Only paring_continue uses this listener, so the view id is not checked and every call
        // opens the Wi-Fi settings screen.
        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
        startActivity(intent);
    }
}
