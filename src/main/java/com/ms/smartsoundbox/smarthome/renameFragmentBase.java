/*
 * Screen for renaming a device: it sets the title, binds the name field, the rename button and
 * three hint lines, and colours part of two hints red. Typing more than 20 characters shows a
 * warning and disables the button, and fewer characters restore the hint. The soft keyboard opens
 * shortly after each resume and closes on pause. Clicks on back and rename reach onViewClick,
 * which does nothing in this class.
 */
package com.ms.smartsoundbox.smarthome;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaeger.library.StatusBarUtil;
import com.ms.smartsoundbox.R;
import com.ms.smartsoundbox.base.BaseFragment;
import com.ms.smartsoundbox.base.BaseLoadingView;

/**
 * 红外设备重命名页面
 */

public class renameFragmentBase extends BaseFragment {

    /**
     * All views are bound in initView; mAction is the rename button, which the text watcher
     * enables and disables.
     */
    protected Button mAction;
    protected ImageView mBtnback;
    protected EditText mRename;
    protected BaseLoadingView mLoadingView;
    protected TextView textView1, textView2, textView3;

    @Override
    public void onResume() {
        super.onResume();
        // setSystemUiVisibility replaces all current UI flags with only the light-status-bar flag,
        // which gives dark status icons over the white colour set next.
        getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        StatusBarUtil.setColor(getActivity(), getResources().getColor(R.color.white),
                0);
        // Reopens the keyboard on every resume, after the delay in showInput.
        showInput(mRename);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes the keyboard so it does not stay open over the next screen.
        hideKeyboard(mRename);
    }

    @Override
    protected int getLayoutID() {
        return R.layout.fragment_rename_device;
    }

    @Override
    protected void onViewClick(int id) {

    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        TextView title_tx = view.findViewById(R.id.tv_title);
        title_tx.setText(R.string.rename_infrared_device);

        mBtnback = view.findViewById(R.id.btn_back);
        // The fragment itself is the click listener, so both button ids go through onViewClick.
        mBtnback.setOnClickListener(this);
        mAction = view.findViewById(R.id.rename_device);
        mAction.setOnClickListener(this);
        textView1 = view.findViewById(R.id. txt1);
        textView2 = view.findViewById(R.id. txt2);
        textView3 = view.findViewById(R.id. txt3);
        mRename = view.findViewById(R.id.edt_name);
        // Turns off saved-state restore for this field, so the typed name is not restored when the
        // fragment is recreated.
        mRename.setSaveEnabled(false);
        // Must run after textView2 and textView3 are bound, since setSpanText writes into both.
        setSpanText();
        mLoadingView = view.findViewById(R.id.rename_inprogress);
        mRename.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The limit is strict: 20 characters still enable the button, while 21 show the
                // warning and drop the button to half opacity.
                if (s.toString() != null && !s.toString().isEmpty() && s.toString().length() > 20) {
                    textView1.setTextColor(getResources().getColor(R.color.text_selected));
                    textView1.setText("超过最大字数限制");
                    mAction.setEnabled(false);
                    mAction.setAlpha(0.5f);
                } else {
                    textView1.setTextColor(getResources().getColor(R.color.text_hint));
                    textView1.setText(getResources().getString(R.string.please_rename_con));
                    mAction.setEnabled(true);
                    mAction.setAlpha(1f);
                }
            }
        });
    }


    private void setSpanText() {
        SpannableString mSpanString1 = new SpannableString(getString(R.string.open_bedroom_con));
        ForegroundColorSpan mSpan1 = new ForegroundColorSpan(Color.parseColor("#FF3940"));
        // The exclusive range colours four characters that end just before the last one, e.g.
        // length 12 colours indices 7 to 10. Strings shorter than 5 characters make setSpan throw.
        mSpanString1.setSpan(mSpan1, mSpanString1.length() - 5, mSpanString1.length() - 1,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView2.setText(mSpanString1);

        SpannableString mSpanString2 = new SpannableString(getString(R.string.open_con));
        ForegroundColorSpan mSpan2 = new ForegroundColorSpan(Color.parseColor("#FF3940"));
        // Colours the two characters before the last one, e.g. length 8 colours indices 5 and 6;
        // strings need at least 3 characters.
        mSpanString2.setSpan(mSpan2, mSpanString2.length() - 3, mSpanString2.length() - 1,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView3.setText(mSpanString2);
    }

    /**
     * edittext弹出软键盘
     * @param et
     */
    public void showInput(final View et) {

        // Runs 500 ms later on the view's queue, and asks for focus and the keyboard only when the
        // input service is available.
        et.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) et.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    et.requestFocus();
                    imm.showSoftInput(et, 0);
                }
            }
        }, 500);
    }

    /**
     * edittext关闭软键盘
     * @param v
     */
    public static void hideKeyboard(View v) {
        // Static, so it needs only the view; the keyboard is hidden for whatever window the view's
        // token belongs to.
        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }
}
