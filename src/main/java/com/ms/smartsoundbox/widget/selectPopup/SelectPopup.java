/*
 * Shows a one-column wheel picker of strings in a transparent dialog through a shared instance.
 * Setters record the starting index, reminder text, cycling and confirm listener; show() builds
 * the dialog if needed, fits the index into the list and loads the wheel. Wheel changes update
 * mPosition and mText, which the confirm button passes to the listener before closing. Every close
 * path goes through dismiss(), which resets the state and drops the shared instance, so settings
 * last for one showing only.
 */
package com.ms.smartsoundbox.widget.selectPopup;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.ms.smartsoundbox.R;
import com.ms.smartsoundbox.utils.Logger;

import java.util.List;

public class SelectPopup implements View.OnClickListener {

    /**
     * Cleared on every dismiss(), so getInstance after a close returns a new popup with default
     * settings.
     */
    private static SelectPopup mInstance;
    private Activity mContext;
    private Dialog mDialog;
    private int mPosition = 0;
    private WheelPicker pickerData;
    private String mText;

    private String mStrRemind;
    private TextView mTvRemind;
    private static final String TAG = "DateSelectPopup";
    /**
     * Cycling is on by default here.
     */
    private boolean canCycle = true;

    private SelectPopup() {
    }

    public static SelectPopup getInstance() {
        if (mInstance == null) {
            mInstance = new SelectPopup();
        }
        return mInstance;
    }

    private Listener listener;

    /**
     * Leaves mDialog null for a null or finishing activity; show() then fails on the missing views
     * and its catch block dismisses.
     */
    private void init(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        mDialog = new Dialog(activity, R.style.Transparent);
        mDialog.setContentView(R.layout.dialog_select);
        mDialog.findViewById(R.id.layout_blank).setOnClickListener(this);
        mDialog.findViewById(R.id.btn_cancel).setOnClickListener(this);
        mDialog.findViewById(R.id.btn_ensure).setOnClickListener(this);
        // Back-key or outside-touch closes still reset the state; when dismiss() started the
        // close, mDialog is already null, so this call only resets fields.
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                dismiss();
            }
        });

        mTvRemind = mDialog.findViewById(R.id.tv_remind);
        pickerData = mDialog.findViewById(R.id.pick_data);
        pickerData.setOnWheelChangeListener(new WheelPicker.OnWheelChangeListener() {
            @Override
            public void onWheelSelected(String item, int position) {
                mPosition = position;
                mText = item;
                Logger.d(TAG, "click select");
            }
        });

    }

    public interface Listener {
        public void ensure(int position, String data);
    }

    /**
     * The setters return mInstance rather than this, so chains must start from getInstance(); on a
     * popup that has already been dismissed they return null.
     */
    public SelectPopup setSelect(int position) {
        mPosition = position;
        return mInstance;
    }

    public SelectPopup setRemind(String text) {
        mStrRemind = text;
        return mInstance;
    }

    public void show(Activity context, List<String> list) {
        try {
            if (mDialog == null) {
                init(context);
            }
            if (mStrRemind != null && !mStrRemind.isEmpty()) {
                mTvRemind.setText(mStrRemind);
                mTvRemind.setVisibility(View.VISIBLE);
            } else {
                mTvRemind.setVisibility(View.INVISIBLE);
            }

            // A negative start becomes 0, and an index past the end wraps, e.g. 5 in a list of 3
            // becomes 2; a null or empty list leaves the index and mText unchanged.
            if (mPosition < 0) {
                mPosition = 0;
            }
            if (list != null && !list.isEmpty()) {
                if (mPosition >= list.size()) {
                    mPosition = mPosition % list.size();
                }
                mText = list.get(mPosition);
            }

            pickerData.setDataList(list);
            pickerData.setCyclic(canCycle);
            pickerData.setSelected(mPosition);
            mDialog.setCanceledOnTouchOutside(true);
            mDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
            dismiss();
        }
    }

    public SelectPopup setCanCycle(boolean canCycle) {
        this.canCycle = canCycle;
        return mInstance;
    }

    public SelectPopup setListener(Listener listener) {
        this.listener = listener;
        return mInstance;
    }

    /**
     * The listener and context are cleared only when a dialog existed, but the position, text and
     * shared instance are always reset.
     */
    public void dismiss() {
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
            mContext = null;
            listener = null;
        }
        mPosition = 0;
        mText = null;

        mInstance = null;

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.layout_blank:
                dismiss();
                break;
            case R.id.btn_cancel:
                dismiss();
                break;
            // Reports the last wheel position and text; if the wheel never moved, these are the
            // values show() computed from the starting index.
            case R.id.btn_ensure:
                if (listener != null) {
                    listener.ensure(mPosition, mText);
                }
                dismiss();
                break;
        }

    }


}
