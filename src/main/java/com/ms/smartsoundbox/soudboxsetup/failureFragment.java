/*
 * Shows that sound box setup failed and decides what try again does. A static stage code picks
 * both the message and the retry path. Stage 1 runs binding again and stage 2 checks the box's
 * online status again. Stage 0 sends the user to Wi-Fi entry, scanning or the start, depending on
 * the BLE link and a static retry counter. A clickable tail of the help text opens the help
 * screen.
 */
package com.ms.smartsoundbox.soudboxsetup;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.ms.smartsoundbox.R;
import com.ms.smartsoundbox.soudboxsetup.ble.SBSetupHelper;
import com.ms.smartsoundbox.utils.Logger;

public class failureFragment extends Fragment implements View.OnClickListener {
    private TextView helpTextView;
    private TextView errorTextView;
    private SetupSoundboxActivity mActivity;
    /**
     * A static counter shared by every instance. It goes up each time the hidden fragment is shown
     * again, and it is reset only on the paths that lead to scanning or the start.
     */
    public static int failed_time = 0;
    /**
     * A static stage code that chooses the message and the retry action. Stage 0 uses the string
     * resource, stages 1 and 2 use the fixed messages below, and any other value keeps the current
     * text.
     */
    public static int failed_stage = 0;
    private final String stage_msg_1 = "绑定音箱失败，请稍后重试";
    private final String stage_msg_2 = "同步音箱状态失败，请稍后重试";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = (SetupSoundboxActivity) getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setup_sb_failure, container, false);
        view.findViewById(R.id.btn_try_again).setOnClickListener(this);
        helpTextView = view.findViewById(R.id.show_help);
        errorTextView = view.findViewById(R.id.error_msg);
        setSpanText();
        updateUI();
        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // The counter goes up only when the fragment is shown again, not when it is first
            // created. Example: created (0), then shown again three times (1, 2, 3); at 3, a retry
            // with BLE still connected goes to SCANNING and resets the counter to 0.
            failed_time++;
            updateUI();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_try_again:
               if(failed_stage == 1) {
                   // In both retry stages, the progress screen is switched in before the retry
                   // call is made.
                   mActivity.switchFragment(SetupSoundboxActivity.SETUP_SB_STATUS.SET_INPROGRESS);
                   mActivity.rebindCurrent();
               } else if(failed_stage == 2) {
                   mActivity.switchFragment(SetupSoundboxActivity.SETUP_SB_STATUS.SET_INPROGRESS);
                   mActivity.checkOnlineStatus(true);
               } else if (SBSetupHelper.getInstance(mActivity.getApplicationContext()).isBLEConnected()) {
                   // Below three failures, the user goes back to entering Wi-Fi details over the
                   // existing BLE link.
                   if (failed_time >= 3) {
                       Logger.d("failure", " more than 3 times");
                       mActivity.switchFragment(SetupSoundboxActivity.SETUP_SB_STATUS.SCANNING);
                       failed_time = 0;
                   } else
                       mActivity.switchFragment(SetupSoundboxActivity.SETUP_SB_STATUS.INPUT_WIFI);
               } else {
                   // A lost BLE link always restarts the flow from START and clears the counter,
                   // whatever its value.
                   mActivity.switchFragment(SetupSoundboxActivity.SETUP_SB_STATUS.START);
                   failed_time = 0;
               }
                break;
        }
    }

    private void updateUI() {
        // A stage outside 0 to 2 leaves the text the view last had.
        switch (failed_stage) {
            case 0:
                errorTextView.setText(getResources().getString(R.string.set_wifi_failre));
                // The help link is shown only for stage 0.
                helpTextView.setVisibility(View.VISIBLE);
                break;
            case 1:
                errorTextView.setText(stage_msg_1);
                helpTextView.setVisibility(View.INVISIBLE);
                break;
            case 2:
                errorTextView.setText(stage_msg_2);
                helpTextView.setVisibility(View.INVISIBLE);
                break;
            default:
                break;
        }
    }
    private void setSpanText() {
        String txt = getString(R.string.try_below);
        // try_below must be at least four characters long, because the span starts at length minus
        // four and setSpan rejects a negative start.
        SpannableString spanString = new SpannableString(txt);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // The link is drawn black and underlined instead of in the default link color.
                ds.setColor(Color.BLACK);
                ds.setUnderlineText(true);
            }
            @Override
            public void onClick(View widget) {
                mActivity.switchFragment(SetupSoundboxActivity.SETUP_SB_STATUS.HELP);
            }
        };
        // the last four characters act as the link to the help page
        spanString.setSpan(clickableSpan,spanString.length() - 4, spanString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // A transparent highlight stops the tapped span from being painted. LinkMovementMethod is
        // what lets the ClickableSpan receive taps.
        helpTextView.setHighlightColor(Color.TRANSPARENT);
        helpTextView.setText(spanString);
        helpTextView.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
