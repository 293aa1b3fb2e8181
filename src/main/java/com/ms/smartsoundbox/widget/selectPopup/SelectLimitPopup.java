/*
 * Shows a two-wheel picker in which the options of the second wheel depend on the item chosen in
 * the first. Callers set the first list, an optional hint, starting indexes and two callbacks on
 * the shared instance, then call show. Show fills the first wheel and asks the SelectListener for
 * the list that fills the second. Scrolling the first wheel repeats that request and refills the
 * second wheel, while confirm passes both indexes and texts to the Listener. dismiss tears the
 * popup down and clears the shared instance and both indexes.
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

public class SelectLimitPopup implements View.OnClickListener {
    private static final String TAG = "DateSelectPopup";
    private static SelectLimitPopup mInstance;
    private Dialog mDialog;
    private WheelPicker pickerData1, pickerData2;
    private List<String> mData1;
    /**
     * mListener supplies the second wheel's options from the first selection; listener below
     * receives the confirmed result.
     */
    private SelectListener mListener;
    private Listener listener;
    /**
     * Cycling defaults to on here and is applied to both wheels.
     */
    private boolean canCycle = true;
    private boolean isFirst;
    private String mTopRemind;
    private TextView mTvRemind;
    private String mText1, mText2;
    private int mPosition1, mPosition2;


    private SelectLimitPopup() {
    }

    public static SelectLimitPopup getInstance() {
        if (mInstance == null) {
            mInstance = new SelectLimitPopup();
        }
        return mInstance;
    }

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
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                dismiss();
            }
        });
        pickerData1 = mDialog.findViewById(R.id.pick_data_1);
        pickerData2 = mDialog.findViewById(R.id.pick_data_2);
        pickerData1.setOnWheelChangeListener(new WheelPicker.OnWheelChangeListener() {
            @Override
            public void onWheelSelected(String item, int position) {
                Logger.d(TAG, " select run");
                mPosition1 = position;
                mText1 = item;
                if (mListener == null) {
                    return;
                }
                // refill the second wheel with the options allowed for the first selection
                List<String> list = mListener.selected(mPosition1, mText1);
                if (list == null) {
                    return;
                }
                pickerData2.setDataList(list);
                pickerData2.setCyclic(canCycle);
                // Keeps the previous second index where it fits and wraps it otherwise. With
                // mPosition2 = 10 and a new four-item list, 10 % 4 = 2, so item 2 is selected and
                // stored as mText2.
                mPosition2 = mPosition2 % list.size();
                mText2 = list.get(mPosition2);
                pickerData2.setSelected(mPosition2);

            }
        });
        pickerData2.setOnWheelChangeListener(new WheelPicker.OnWheelChangeListener() {
            @Override
            public void onWheelSelected(String item, int position) {
                mPosition2 = position;
                mText2 = item;
            }
        });

    }

    public void show(Activity activity) {
        try {
            isFirst = true;
            if (mDialog == null) {
                init(activity);
            }
            // Without a first list nothing is shown. The dialog may already have been built by
            // init and stays hidden until a later show that has data.
            if (mData1 == null || mData1.isEmpty()) {
                return;
            }
            // An empty hint hides the view with INVISIBLE, so it still keeps its space in the
            // layout.
            if (mTopRemind == null || mTopRemind.isEmpty()) {
                mTvRemind.setVisibility(View.INVISIBLE);
            } else {
                mTvRemind.setText(mTopRemind);
                mTvRemind.setVisibility(View.VISIBLE);
            }
            pickerData1.setDataList(mData1);
            pickerData1.setCyclic(canCycle);
            // setSelect stores indexes without any check, so the wrapping against list sizes
            // happens here; for example, index 5 on a three-item list selects item 2.
            mPosition1 = mPosition1 % mData1.size();
            mText1 = mData1.get(mPosition1);
            pickerData1.setSelected(mPosition1);
            // Without a SelectListener the second wheel keeps what the layout gave it, and the
            // stored second index and text stay as they were set.
            if (mListener != null) {
                pickerData2.setDataList(mListener.selected(mPosition1, mText1));
                pickerData2.setCyclic(canCycle);
                mPosition2 = mPosition2 % pickerData2.getItemCount();
                mText2 = pickerData2.getItem(mPosition2);
                pickerData2.setSelected(mPosition2);
            }
            mDialog.setCanceledOnTouchOutside(true);
            mDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
            dismiss();
        }
    }

    /**
     * Wraps the current first index into the new list and caches its text. A null or empty list
     * returns early, and show will then not open the dialog.
     */
    public SelectLimitPopup setStartData(List<String> mData1) {
        this.mData1 = mData1;
        if (mPosition1 < 0) mPosition1 = 0;
        if (mData1 == null || mData1.isEmpty()) return mInstance;
        mPosition1 = mPosition1 % mData1.size();
        mText1 = mData1.get(mPosition1);
        return mInstance;
    }

    public SelectLimitPopup setCanCycle(boolean canCycle) {
        this.canCycle = canCycle;
        return mInstance;
    }

    public SelectLimitPopup setOnWheelSelected(SelectListener mListener) {
        this.mListener = mListener;
        return mInstance;
    }

    public SelectLimitPopup setListener(Listener listener) {
        this.listener = listener;
        return mInstance;
    }

    public SelectLimitPopup setSelect(int mPosition1, int mPosition2) {
        this.mPosition1 = mPosition1;
        this.mPosition2 = mPosition2;
        return mInstance;
    }

    public SelectLimitPopup setTopRemind(String mTopRemind) {
        this.mTopRemind = mTopRemind;
        return mInstance;
    }


    /**
     * Besides dropping the dialog, the result listener and the shared instance, this zeroes both
     * indexes.
     */
    public void dismiss() {
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
            listener = null;
        }
        mPosition1 = mPosition2 = 0;
        mInstance = null;
    }

    @Override
    public void onClick(View v) {
        // Cancel and the blank area close silently; confirm reports both indexes and texts before
        // closing.
        switch (v.getId()) {
            case R.id.layout_blank:
            case R.id.btn_cancel:
                dismiss();
                break;
            case R.id.btn_ensure:
                if (listener != null) {
                    listener.ensure(mPosition1, mText1, mPosition2, mText2);
                }
                dismiss();
                break;
        }
    }

    public interface Listener {
        void ensure(int position1, String text1, int position2, String text2);
    }

    /**
     * Called with the first wheel's index and item. The returned list becomes the second wheel's
     * options, and it must be non-empty because its size is used as a divisor.
     */
    public interface SelectListener {
        List<String> selected(int position1, String text1);
    }

}
