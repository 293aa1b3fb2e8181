/*
 * Shows two independent wheel pickers side by side in a transparent dialog through a shared
 * instance. Setters store both starting indices, the reminder text, cycling and the confirm
 * listener; show() builds the dialog if needed, wraps each index into its list and loads both
 * wheels. Each wheel's change listener updates its own position and text pair. The confirm button
 * reports both pairs, then dismiss() resets the state and drops the shared instance.
 */
package com.ms.smartsoundbox.widget.selectPopup;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.ms.smartsoundbox.R;

import java.util.List;

public class SelectTwoPopup implements View.OnClickListener {

    private static SelectTwoPopup mInstance;
    private Activity mContext;
    private Dialog mDialog;
    private int mPosition1;
    private int mPosition2;
    private WheelPicker pickerData1;
    private WheelPicker pickerData2;
    private String mText1;
    private String mText2;

    private String mStrRemind;
    private TextView mTvRemind;
    private static final String TAG = "DateSelectPopup";
    /**
     * Unlike the one-column picker, cycling defaults to off here; the same flag applies to both
     * wheels.
     */
    private boolean canCycle;

    private SelectTwoPopup() {
    }

    public static SelectTwoPopup getInstance() {
        if (mInstance == null) {
            mInstance = new SelectTwoPopup();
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
        mDialog.setContentView(R.layout.dialog_select_two);
        mDialog.findViewById(R.id.layout_blank).setOnClickListener(this);

        mTvRemind = mDialog.findViewById(R.id.tv_remind);
        mDialog.findViewById(R.id.btn_cancel).setOnClickListener(this);
        mDialog.findViewById(R.id.btn_ensure).setOnClickListener(this);
        // Closes started by the system also reset the state; after dismiss() the dialog is already
        // null, so the repeated call only resets fields.
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                dismiss();
            }
        });

        pickerData1 = mDialog.findViewById(R.id.pick_data_1);
        pickerData1.setOnWheelChangeListener(new WheelPicker.OnWheelChangeListener() {
            @Override
            public void onWheelSelected(String item, int position) {
                mPosition1 = position;
                mText1 = item;
            }
        });
        pickerData2 = mDialog.findViewById(R.id.pick_data_2);
        pickerData2.setOnWheelChangeListener(new WheelPicker.OnWheelChangeListener() {
            @Override
            public void onWheelSelected(String item, int position) {
                mPosition2 = position;
                mText2 = item;
            }
        });

    }

    public void show(Activity context, List<String> list1, List<String> list2) {
        try {
            if (mDialog == null) {
                init(context);
            }

            // Set even when no reminder was given, so a null reminder shows empty text.
            mTvRemind.setText(mStrRemind);

            // Negative indices become 0, then each wraps into its own list, e.g. 4 with 3 items
            // becomes 1; a null or empty list leaves its index and text unchanged.
            if (mPosition1 < 0) {
                mPosition1 = 0;
            }
            if (mPosition2 < 0) {
                mPosition2 = 0;
            }

            if (list1 != null && !list1.isEmpty()) {
                mPosition1 = mPosition1 % list1.size();
                mText1 = list1.get(mPosition1);
            }
            if (list2 != null && !list2.isEmpty()) {
                mPosition2 = mPosition2 % list2.size();
                mText2 = list2.get(mPosition2);
            }

            pickerData1.setDataList(list1);
            pickerData2.setDataList(list2);

            pickerData1.setCyclic(canCycle);
            pickerData2.setCyclic(canCycle);

            pickerData1.setSelected(mPosition1);
            pickerData2.setSelected(mPosition2);
            mDialog.setCanceledOnTouchOutside(true);
            mDialog.show();

        } catch (Exception e) {
            e.printStackTrace();
            dismiss();
        }
    }


    public interface Listener {
        public void ensure(int position1, String data1, int position2, String data2);
    }

    public SelectTwoPopup setListener(Listener listener) {
        this.listener = listener;
        return mInstance;
    }

    /**
     * No range check here; show() wraps the values into the lists.
     */
    public SelectTwoPopup setSelect(int position1, int position2) {
        mPosition1 = position1;
        mPosition2 = position2;
        return mInstance;
    }

    public SelectTwoPopup setRemind(String text) {
        mStrRemind = text;
        return mInstance;
    }

    public SelectTwoPopup setCanCycle(boolean canCycle) {
        this.canCycle = canCycle;
        return mInstance;
    }

    /**
     * The listener and context are cleared only when a dialog existed. Both positions and the
     * shared instance are always reset, while the texts stay until show() recomputes them.
     */
    public void dismiss() {
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
            mContext = null;
            listener = null;
        }
        mPosition1 = 0;
        mPosition2 = 0;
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
            // Reports both wheels' last positions and texts; a wheel that never moved reports the
            // values show() computed for it.
            case R.id.btn_ensure:
                if (listener != null) {
                    listener.ensure(mPosition1, mText1, mPosition2, mText2);
                }
                dismiss();
                break;
        }
    }

}
