/*
 * Lets the user type a reminder theme for an alarm and hands it back to fragment index 1. initView
 * reads the alarm record, the current theme (shown as the hint) and the date fields from the
 * arguments, then saves the window's soft-input mode and forces the keyboard up. There are three
 * ways out: the IME Done, Send or Enter action, the onKeyDown back handler and the title-bar back
 * button. Each builds the same bundle: the trimmed text if it is not blank, otherwise the hint,
 * plus the record and the unchanged date fields. Each then restores the keyboard mode through
 * hideKeyboard, pops this fragment and switches back.
 */
package com.ms.smartsoundbox.clock.version_original;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.ms.smartsoundbox.R;
import com.ms.smartsoundbox.base.BaseFragment;
import com.ms.smartsoundbox.clock.data.ClockResult;

public class ClockThemFragment extends BaseFragment {

    public static final String TAG = "ClockThemFragment";
    private ClockActivity mActivity;
    // 控件
    private EditText et_theme;
    // 数据
    private ClockResult mRecord;
    /**
     * These date values are only carried through: read from the arguments and returned unchanged,
     * so the caller can restore its selection.
     */
    private int days;
    private int year_select;
    private int month_select;
    private int day_select;
    /**
     * Soft-input mode of the window before this screen forced the keyboard visible, restored in
     * hideKeyboard.
     */
    private int mPrevSoftInputMode;

    @Override
    protected int getLayoutID() {
        return R.layout.fragment_clock_theme;
    }

    @Override
    protected void initView(final View mContentView, Bundle arguments) {
        /**
         * 初始化和控件
         */
        mActivity = (ClockActivity) getActivity();

        mContentView.findViewById(R.id.btn_back).setOnClickListener(this);
        ((TextView) mContentView.findViewById(R.id.tv_title)).setText("提醒主题");

        // 控件
        et_theme = (EditText) mContentView.findViewById(R.id.et_theme);


        //闹钟数据
        mRecord = (ClockResult) arguments.getSerializable("record");
        // 主题数据
        String theme = arguments.getString("theme");

        // 显示默认提醒主题
        et_theme.setHint(theme);
        // getInt yields 0 for any of these keys that is missing from the arguments.
        days = arguments.getInt("days");
        year_select = arguments.getInt("year");
        month_select = arguments.getInt("month");
        day_select = arguments.getInt("day_of_month");

        // 清空输入
        et_theme.setText("");
        // Focus is taken so the forced keyboard types into the theme field.
        et_theme.requestFocus();
        et_theme.setImeOptions(EditorInfo.IME_ACTION_DONE);

        et_theme.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Accepts the IME Send or Done actions, or a hardware Enter key-down; event is
                // null for IME actions, hence the null check.
                if (actionId == EditorInfo.IME_ACTION_SEND ||
                        actionId == EditorInfo.IME_ACTION_DONE || ((event != null) && (KeyEvent.KEYCODE_ENTER == event.getKeyCode())
                        && (KeyEvent.ACTION_DOWN == event.getAction()))) {
                    Bundle bundle = new Bundle();
                    String text = v.getText().toString().trim();
                    String hint = v.getHint().toString();
                    // text is already trimmed, so a blank entry falls back to the hint, which is
                    // the theme that was passed in.
                    if (text == null || text.isEmpty() || text.trim().isEmpty()) {
                        bundle.putString("theme", hint);
                    } else {
                        bundle.putString("theme", text.trim());
                    }
                    if (mRecord != null) {
                        bundle.putSerializable("record", mRecord);
                    }

                    // Bundle keeps the boxed Integer, so getInt("days") on the receiving side
                    // still reads it, as initView here does.
                    bundle.putSerializable("days", days);
                    bundle.putInt("year", year_select);
                    bundle.putInt("month", month_select);
                    bundle.putInt("day_of_month", day_select);

                    v.setText("");
                    hideKeyboard();
                    // Pops this fragment before switching, so it does not stay on the back stack
                    // under the next screen.
                    getFragmentManager().popBackStack();// 从Fragment栈中弹出此Fragment
                    mActivity.switchFragment(1, bundle);
                    // Returning true consumes the action, so the IME does not also apply its
                    // default handling.
                    return true;
                }
                return false;
            }
        });

        // Saved before the mode is changed on the next line, so hideKeyboard can put it back.
        mPrevSoftInputMode = getActivity().getWindow().getAttributes().softInputMode;
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

    }

    /**
     * Restores the saved mode before hiding the keyboard, using the theme field's window token.
     */
    private void hideKeyboard() {
        // setSoftInputMode ignores an unspecified (0) mode, so the attributes are set directly.
        WindowManager.LayoutParams attrs = mActivity.getWindow().getAttributes();
        attrs.softInputMode = mPrevSoftInputMode;
        mActivity.getWindow().setAttributes(attrs);
        InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(et_theme.getWindowToken(), 0);
    }

    /* 返回键处理 */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Reacts only to the key-down of back, so the matching key-up does not run the exit twice.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            Bundle bundle = new Bundle();
            // Taken untrimmed and checked with trim below, which gives the same fallback to the
            // hint as the IME path.
            String theme = et_theme.getText().toString();
            String hint = et_theme.getHint().toString();

            et_theme.setText("");

            if (theme == null || theme.isEmpty() || theme.trim().isEmpty()) {
                bundle.putString("theme", hint);
            } else {
                bundle.putString("theme", theme.trim());
            }

            if (mRecord != null) {
                bundle.putSerializable("record", mRecord);
            }

            bundle.putSerializable("days", days);
            bundle.putInt("year", year_select);
            bundle.putInt("month", month_select);
            bundle.putInt("day_of_month", day_select);

            hideKeyboard();
            getFragmentManager().popBackStack();// 从Fragment栈中弹出此Fragment
            mActivity.switchFragment(1, bundle);

            return true;
        }

        return false;
    }

    @Override
    protected void onViewClick(int id) {


        switch (id) {

            // The title-bar back button builds the same bundle as the back key and the IME action,
            // so every exit returns the theme and the date fields.
            case R.id.btn_back:
                Bundle bundle = new Bundle();
                String theme = et_theme.getText().toString();
                String hint = et_theme.getHint().toString();

                et_theme.setText("");

                if (theme == null || theme.isEmpty() || theme.trim().isEmpty()) {
                    bundle.putString("theme", hint);
                } else {
                    bundle.putString("theme", theme.trim());
                }

                if (mRecord != null) {
                    bundle.putSerializable("record", mRecord);
                }

                bundle.putSerializable("days", days);
                bundle.putInt("year", year_select);
                bundle.putInt("month", month_select);
                bundle.putInt("day_of_month", day_select);

                hideKeyboard();
                getFragmentManager().popBackStack();// 从Fragment栈中弹出此Fragment
                mActivity.switchFragment(1, bundle);
                break;
        }
    }
}
