/*
 * Shows one voice memo's text and time, taken from a serialized VoiceResult stored under the key
 * "record". Tapping edit passes the same record to the host activity's fragment slot 2.
 * setNewContent can put in a record before initView runs, and initView then keeps it instead of
 * reading the bundle.
 */
package com.ms.smartsoundbox.voicememo.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ms.smartsoundbox.R;
import com.ms.smartsoundbox.base.BaseFragment;
import com.ms.smartsoundbox.voicememo.VoiceMemoActivity;
import com.ms.smartsoundbox.voicememo.data.Voice;
import com.ms.smartsoundbox.voicememo.data.VoiceResult;

import java.text.SimpleDateFormat;
import java.util.Date;

public class VoiceMemoInfoFragment extends BaseFragment {
    private VoiceResult mRecord;
    private TextView contentView;
    private VoiceMemoActivity mActivity;


    @Override
    protected int getLayoutID() {
        return R.layout.fragment_voice_memo_info;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }


    @Override
    protected void initView(View view, Bundle bundle) {
        // Without a bundle nothing is wired up, so even the back button stays inert.
        if (bundle == null) {
            return;
        }

        mActivity = (VoiceMemoActivity) getActivity();

        view.findViewById(R.id.btn_back).setOnClickListener(this);

        TextView title = view.findViewById(R.id.tv_title);
        title.setText(R.string.voice_memo);

        // A record already set through setNewContent wins over the bundle's copy.
        if (mRecord == null) {
            mRecord = (VoiceResult) bundle.getSerializable("record");
        }

        contentView = view.findViewById(R.id.tv_content);
        Voice result = mRecord.passback;
        // With no passback the text, time and edit button are left unset.
        if (result == null) {
            return;
        }

        contentView.setText(result.getText());

        long startTime = result.getTime();
        SimpleDateFormat formatTime = new SimpleDateFormat("yyyy-MM-dd HH:mm");

        // getTime is treated as seconds and scaled to milliseconds, e.g. 1700 becomes 1700000 ms,
        // then formatted in the device's default time zone.
        String format = formatTime.format(new Date(startTime * 1000));
        TextView tvTime = view.findViewById(R.id.tv_time);
        tvTime.setText(format);

        view.findViewById(R.id.btn_edit).setOnClickListener(this);
    }

    @Override
    protected void onViewClick(int id) {
        switch (id) {
            case R.id.btn_back:
                getFragmentManager().popBackStack();

                break;
            case R.id.btn_edit:
                Bundle bundle = new Bundle();

                bundle.putSerializable("record", mRecord);
                // The record goes under the same "record" key so the target fragment can read it
                // the way this one does.
                mActivity.switchFragment(2, bundle);

                break;
        }
    }


    public void setNewContent(Bundle bundle) {
        mRecord = (VoiceResult) bundle.getSerializable("record");
    }
}
