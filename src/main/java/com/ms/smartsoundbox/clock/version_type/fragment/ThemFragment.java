/*
 * Edits an alarm's reminder theme, then returns it to fragment index 1 of ClockTypeActivity
 * together with every other alarm setting it was given. initView copies the incoming Bundle into
 * fields and shows the previous theme as the hint. The editor's done or enter action, the back key
 * and the back button each rebuild a Bundle from those fields, using the typed text or the hint
 * when the text is blank. Each then pops the back stack and switches to index 1. The window is
 * kept in always-visible soft-input mode while the fragment is resumed, and onPause restores the
 * earlier mode.
 */
package com.ms.smartsoundbox.clock.version_type.fragment;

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
import com.ms.smartsoundbox.clock.data.Tones;
import com.ms.smartsoundbox.clock.version_type.ClockTypeActivity;
import com.ms.smartsoundbox.utils.Logger;

/**
 * 闹钟设置，主题设置
 */
public class ThemFragment extends BaseFragment {
    public static final String TAG = "ClockThemFragment";

    private ClockTypeActivity mActivity;
    private EditText et_theme;
    /**
     * Null when the incoming Bundle has no "record"; it is forwarded only when present.
     */
    private ClockResult mRecord;// 是否是修改
    /**
     * Copied from the incoming Bundle only to be passed back unchanged. Missing keys read as 0,
     * except clock-type, remind-number and volume, which default to -1.
     */
    private int days, year_select, month_select, day_select, mClockType, mRemindNum, mVolume;
    private int mHour, mMinute;
    /**
     * The activity window's soft-input mode from before this fragment changed it; onPause writes
     * it back.
     */
    private int mPrevSoftInputMode;
    private Tones mTones;// 铃声
    private String mNews;

    @Override
    protected int getLayoutID() {
        return R.layout.fragment_clock_theme;
    }

    @Override
    protected void initView(View contentView, Bundle bundle) {
        Logger.e("ClockThemFragment", "initView");
        mActivity = (ClockTypeActivity) getActivity();
        contentView.findViewById(R.id.btn_back).setOnClickListener(this);

        TextView tv_title = contentView.findViewById(R.id.tv_title);
        tv_title.setText("提醒主题");

        et_theme = contentView.findViewById(R.id.et_theme);

        mRecord = (ClockResult) bundle.getSerializable("record");
        String theme = bundle.getString("theme");
        // The previous theme becomes the hint, so leaving the field blank keeps it.
        et_theme.setHint(theme);
        days = bundle.getInt("days");
        year_select = bundle.getInt("year");
        month_select = bundle.getInt("month");
        day_select = bundle.getInt("day_of_month");
        mHour = bundle.getInt("hour");
        mMinute = bundle.getInt("minute");

        mClockType = bundle.getInt("clock-type", -1);
        mRemindNum = bundle.getInt("remind-number", -1);
        mTones = (Tones) bundle.getSerializable("tones");
        mNews = bundle.getString("news");
        mVolume = bundle.getInt("volume", -1);

        // The field starts empty, so any return without typed text sends the hint.
        et_theme.setText("");
        et_theme.requestFocus();

        et_theme.setImeOptions(EditorInfo.IME_ACTION_DONE);
        et_theme.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // 判断是否为"完成","发送","回车"操作
                if (actionId == EditorInfo.IME_ACTION_DONE
                        || actionId == EditorInfo.IME_ACTION_SEND
                        || (event != null && KeyEvent.KEYCODE_ENTER == event.getKeyCode()
                        && KeyEvent.ACTION_DOWN == event.getAction())) {

                    Bundle bundle = new Bundle();
                    // Trimmed text, so whitespace-only input counts as blank and the hint is
                    // returned. Example: "  wake up " returns "wake up", while "   " returns the
                    // hint.
                    String theme = v.getText().toString().trim();
                    String hint = v.getHint().toString();

                    if (theme == null || theme.isEmpty() || theme.trim().isEmpty()) {
                        bundle.putString("theme", hint);
                    } else {
                        bundle.putString("theme", theme.trim());
                    }

                    if (mRecord != null) {
                        bundle.putSerializable("record", mRecord);
                    }
                    // putSerializable boxes days as an Integer, which a getInt read on the
                    // receiving side still returns.
                    bundle.putSerializable("days", days);
                    bundle.putInt("year", year_select);
                    bundle.putInt("month", month_select);
                    bundle.putInt("day_of_month", day_select);
                    bundle.putInt("hour", mHour);
                    bundle.putInt("minute", mMinute);
                    bundle.putInt("clock-type", mClockType);
                    bundle.putInt("remind-number", mRemindNum);
                    bundle.putSerializable("tones", mTones);
                    bundle.putString("news", mNews);
                    bundle.putInt("volume", mVolume);

                    v.setText("");
                    // This fragment is popped first, then index 1 is shown with the rebuilt
                    // Bundle.
                    getFragmentManager().popBackStack();
                    mActivity.switchFragment(1, bundle);

                    return true; // 动作完成
                }
                // Other actions are left to the editor's default handling.
                return false; // 交给字处理
            }
        });

        // Set on the activity's window, not only this fragment. onPause puts the previous mode
        // back and onResume sets this one again.
        mPrevSoftInputMode = getActivity().getWindow().getAttributes().softInputMode;
        getActivity().getWindow().
                setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The keyboard is hidden before the earlier soft-input mode is put back.
        hideKeyboard(et_theme);
        // setSoftInputMode ignores an unspecified (0) mode, so the attributes are set directly.
        WindowManager.LayoutParams attrs = getActivity().getWindow().getAttributes();
        attrs.softInputMode = mPrevSoftInputMode;
        getActivity().getWindow().setAttributes(attrs);

        Logger.e(TAG, "onPause");
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.e(TAG, "onStart");
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.e(TAG, "onResume");
        // Reapplied on every resume because onPause restores the earlier mode.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        showInput(et_theme);
    }

    /**
     * 按下返回键
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back key down returns the same Bundle as the done action: the trimmed text or the hint,
        // plus every forwarded setting.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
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
            bundle.putInt("hour", mHour);
            bundle.putInt("minute", mMinute);
            bundle.putInt("clock-type", mClockType);
            bundle.putInt("remind-number", mRemindNum);
            bundle.putSerializable("tones", mTones);
            bundle.putString("news", mNews);
            bundle.putInt("volume", mVolume);

            getFragmentManager().popBackStack();
            mActivity.switchFragment(1, bundle);

            return true;
        }
        return false;
    }

    /**
     * 强制显示软键盘
     */
    public void showInput(final View view) {
        // Focus and the keyboard request run 500 ms after the call. Nothing happens if no
        // InputMethodManager is available.
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) view.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    view.requestFocus();
                    imm.showSoftInput(view, 0);
                }
            }
        }, 500);
    }

    /**
     * Hides the keyboard for the window holding this view, using the view's window token; it does
     * nothing when no InputMethodManager is available.
     */
    public static void hideKeyboard(View view) {
        InputMethodManager imm = ((InputMethodManager) view.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE));
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    protected void onViewClick(int viewId) {
        switch (viewId) {
            // Same hand-back as the back key and the done action, including clearing the field.
            case R.id.btn_back: {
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
                bundle.putInt("hour", mHour);
                bundle.putInt("minute", mMinute);
                bundle.putInt("clock-type", mClockType);
                bundle.putInt("remind-number", mRemindNum);
                bundle.putSerializable("tones", mTones);
                bundle.putString("news", mNews);
                bundle.putInt("volume", mVolume);

                getFragmentManager().popBackStack();
                mActivity.switchFragment(1, bundle);

                break;
            }
            default:
                break;
        }
    }
}
