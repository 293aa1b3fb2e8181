/*
 * The setup screen that asks the user to put the sound box into pairing mode. Continue goes to BLE
 * scanning only when the host activity reports location permission; otherwise it asks the activity
 * to check permissions. Skip goes to the home screen, and the other-login option opens the welcome
 * screen on top.
 */
package com.ms.smartsoundbox.soudboxsetup;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.ms.smartsoundbox.R;
import com.ms.smartsoundbox.welcome.WelcomeActivity;

public class enterParingModelFragment extends Fragment implements View.OnClickListener {

    private SetupSoundboxActivity mActivity;
    /**
     * Static and public, so it is set from outside before the fragment is shown. It is read only
     * when the view is created, so changing it later does not affect a view that already exists.
     */
    public static boolean hideBackBtn = true;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = (SetupSoundboxActivity) getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_enter_paring_model, container, false);
        TextView title = view.findViewById(R.id.tv_title);
        title.setText(R.string.soundbox_wifi_setup);
        view.findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pops this fragment and then finishes the whole activity, so back on this screen
                // leaves setup entirely.
                getFragmentManager().popBackStack();
                mActivity.finish();
            }
        });

        if (hideBackBtn) {
            view.findViewById(R.id.btn_back).setVisibility(View.INVISIBLE);
        } else {
            view.findViewById(R.id.btn_back).setVisibility(View.VISIBLE);
        }
        view.findViewById(R.id.paring_continue).setOnClickListener(this);
        view.findViewById(R.id.login_other).setOnClickListener(this);
        view.findViewById(R.id.tv_skip).setVisibility(View.VISIBLE);
        view.findViewById(R.id.tv_skip).setOnClickListener(this);
        TextView skipText = view.findViewById(R.id.tv_skip_txt);
        skipText.setText(R.string.skip);
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_skip:
                mActivity.showHome(true);
                break;
            case R.id.paring_continue:
                // Scanning needs the permission flag. Without it, the click only calls
                // checkPermissions and does not switch screens.
                if (mActivity.mLocationPermEnable) {
                    mActivity.switchFragment(SetupSoundboxActivity.SETUP_SB_STATUS.SCANNING);
                } else {
                    mActivity.checkPermissions();
                }
                break;
            case R.id.login_other:
                // The welcome activity is started on top, and this activity is not finished.
                startActivity(new Intent(getActivity(), WelcomeActivity.class));
                break;
        }
    }
}
