/*
 * Keeps a loading dialog on screen while the sound box is being bound, and ties it to the
 * fragment's visibility. The dialog is shown on view creation, on resume and on unhide, and it is
 * dismissed on pause and on hide. updateText changes the tip in the live dialog and for every
 * later show.
 */
package com.ms.smartsoundbox.soudboxsetup;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.ms.smartsoundbox.R;
import com.ms.smartsoundbox.widget.LoadingDialog;

public class bindSoundboxInProgressFragment extends Fragment {
    /**
     * Static, so the last tip passed to updateText outlives this instance and is reused by every
     * later showDialog, even after the fragment is recreated.
     */
    private static String mTips ="正在配置网络";


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A hidden fragment still resumes with its activity, so this check keeps the dialog off
        // while another fragment is in front.
        if (!isHidden()) {
            showDialog();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setup_sb_bind_inprogress, container, false);

        TextView title =view.findViewById(R.id.tv_title);
        title.setText(R.string.bind_soundbox);
        // The back button is hidden, so this screen's own toolbar offers no way out while binding
        // runs.
        view.findViewById(R.id.btn_back).setVisibility(View.INVISIBLE);
        showDialog();
        return view;
    }

    public void updateText(String txt){
        mTips = txt;
        LoadingDialog.updateTxt(txt);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        if (hidden) {
            LoadingDialog.dismiss();
        } else {
            showDialog();
        }
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onPause() {
        // This pairs with the show in onResume, so each resume/pause cycle adds and removes the
        // dialog once.
        LoadingDialog.dismiss();
        super.onPause();
    }

    private void showDialog() {
        LoadingDialog.show(getActivity(),mTips, false);
    }
}
