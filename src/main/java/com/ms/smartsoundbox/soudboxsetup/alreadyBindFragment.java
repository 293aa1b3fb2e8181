/*
 * Shows who already owns the sound box: the host activity's previously bound user, with their
 * avatar cropped to a circle and their nickname placed in a formatted tip. The back and
 * acknowledge buttons both just finish the host activity, so this screen ends the setup flow.
 */
package com.ms.smartsoundbox.soudboxsetup;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.zalmevik.smarthome.sdk.bean.wgapi.WGCustomer;
import com.ms.smartsoundbox.R;
import com.ms.smartsoundbox.SkillList.GlideCircleTransform;
import com.ms.smartsoundbox.utils.GlideUtils;

public class alreadyBindFragment extends Fragment implements View.OnClickListener{
    private TextView mDetails;

    private SetupSoundboxActivity mActivity;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The cast requires the host to be SetupSoundboxActivity; any other host throws
        // ClassCastException here.
        mActivity = (SetupSoundboxActivity) getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_already_bind, container, false);

        view.findViewById(R.id.btn_back).setOnClickListener(this);
        view.findViewById(R.id.btn_iknow).setOnClickListener(this);
        mDetails = view.findViewById(R.id.detail);
        ImageView headImgView = view.findViewById(R.id.user_head);
        // The activity must set mPreUser before this view is built, because its fields are read
        // here with no null check.
        WGCustomer user = mActivity.mPreUser;

        GlideUtils.getInstance().glideLoad(getContext(), user.getHeadImgUrl(), headImgView, new GlideCircleTransform(getActivity()));
        String nick = mActivity.mPreUser.getNickName();
        // The resource string is used as a format pattern, with the nickname as its only argument.
        String details = String.format(getResources().getString(R.string.binded_tips), nick);
        mDetails.setText(details);
        return  view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                mActivity.finish();
                break;
            case R.id.btn_iknow:
                mActivity.finish();
                break;
        }
    }
}
