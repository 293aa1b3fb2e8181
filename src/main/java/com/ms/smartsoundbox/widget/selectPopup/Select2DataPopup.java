/*
 * Shows a modal picker with an upper pair and a lower pair of wheels, and reports all four
 * selections when the confirm button is tapped. Callers get the shared instance and chain the
 * setters to store lists, hint texts and starting positions. They then call show, which builds the
 * dialog on first use and copies the stored state into the wheels. Each wheel's change callback
 * writes its position and item back into the fields that the confirm handler passes to the
 * listener. Every way of closing ends in dismiss, which drops the dialog, the listener and the
 * shared instance, so the next getInstance starts from default fields.
 */
package com.ms.smartsoundbox.widget.selectPopup;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.ms.smartsoundbox.R;

import java.util.List;

public class Select2DataPopup implements View.OnClickListener {
    private static final String TAG = "DateSelectPopup";
    /**
     * Shared instance; dismiss sets it back to null, so a popup obtained after a dismissal starts
     * with fresh fields.
     */
    private static Select2DataPopup mInstance;
    private Dialog mDialog;
    private TextView tvUpRemind, tvDownRemind, tv_remind;
    private WheelPicker pickerUp1, pickerUp2, pickerDown1, pickerDown2;
    private List<String> mListUp1, mListUp2, mListDown1, mListDown2;
    private Listener listener;
    private boolean canCycle;
    private String mStrRemind, mStrUpRemind, mStrDownRemind;
    private String mTextUp1, mTextUp2, mTextDown1, mTextDown2;
    /**
     * Selected indexes. The setters clamp negatives to 0 and wrap values past the end of a loaded
     * list, and the wheel callbacks overwrite them as the user scrolls.
     */
    private int mPositionUp1, mPositionUp2, mPositionDown1, mPositionDown2;

    private Select2DataPopup() {
    }

    public static Select2DataPopup getInstance() {
        if (mInstance == null) {
            mInstance = new Select2DataPopup();
        }
        return mInstance;
    }

    private void init(Activity activity) {
        // Without a live activity no dialog is built; show then fails on the null text view, and
        // its catch block resets the popup.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        mDialog = new Dialog(activity, R.style.Transparent);
        mDialog.setContentView(R.layout.dialog_select_two_date);
        // Taps on the blank area around the panel close the popup without reporting a selection,
        // as handled in onClick.
        mDialog.findViewById(R.id.layout_blank).setOnClickListener(this);

        tv_remind = mDialog.findViewById(R.id.tv_remind);
        mDialog.findViewById(R.id.btn_cancel).setOnClickListener(this);
        mDialog.findViewById(R.id.btn_ensure).setOnClickListener(this);
        // Routes closings that bypass onClick, such as the back key, through dismiss so the shared
        // instance is reset as well.
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                dismiss();
            }
        });
        tvUpRemind = mDialog.findViewById(R.id.tv_up_remind);
        pickerUp1 = mDialog.findViewById(R.id.pick_up_1);
        pickerUp2 = mDialog.findViewById(R.id.pick_up_2);
        // Each wheel callback records the index and item it was scrolled to, and these are what
        // the confirm button reports.
        pickerUp1.setOnWheelChangeListener(new WheelPicker.OnWheelChangeListener() {
            @Override
            public void onWheelSelected(String item, int position) {
                mPositionUp1 = position;
                mTextUp1 = item;
            }
        });
        pickerUp2.setOnWheelChangeListener(new WheelPicker.OnWheelChangeListener() {
            @Override
            public void onWheelSelected(String item, int position) {
                mPositionUp2 = position;
                mTextUp2 = item;
            }
        });
        tvDownRemind = mDialog.findViewById(R.id.tv_down_remind);
        pickerDown1 = mDialog.findViewById(R.id.pick_down_1);
        pickerDown2 = mDialog.findViewById(R.id.pick_down_2);
        pickerDown1.setOnWheelChangeListener(new WheelPicker.OnWheelChangeListener() {
            @Override
            public void onWheelSelected(String item, int position) {
                mPositionDown1 = position;
                mTextDown1 = item;
            }
        });
        pickerDown2.setOnWheelChangeListener(new WheelPicker.OnWheelChangeListener() {
            @Override
            public void onWheelSelected(String item, int position) {
                mPositionDown2 = position;
                mTextDown2 = item;
            }
        });

    }

    public void show(Activity activity) {
        try {
            if (mDialog == null) {
                init(activity);
            }
            // The overall hint is set on every show. The per-pair hints below are replaced only
            // when non-empty, so otherwise the layout's own text stays.
            tv_remind.setText(mStrRemind);
            // A null or empty list leaves that wheel as the layout inflated it. The setters have
            // already wrapped the stored position into the list's range, so setSelected gets an
            // index inside the list.
            if (mListUp1 != null && !mListUp1.isEmpty()) {
                pickerUp1.setDataList(mListUp1);
                pickerUp1.setCyclic(canCycle);
                pickerUp1.setSelected(mPositionUp1);
            }
            if (mListUp2 != null && !mListUp2.isEmpty()) {
                pickerUp2.setDataList(mListUp2);
                pickerUp2.setCyclic(canCycle);
                pickerUp2.setSelected(mPositionUp2);
            }
            if (mListDown1 != null && !mListDown1.isEmpty()) {
                pickerDown1.setDataList(mListDown1);
                pickerDown1.setCyclic(canCycle);
                pickerDown1.setSelected(mPositionDown1);
            }
            if (mListDown2 != null && !mListDown2.isEmpty()) {
                pickerDown2.setDataList(mListDown2);
                pickerDown2.setCyclic(canCycle);
                pickerDown2.setSelected(mPositionDown2);
            }

            if (mStrUpRemind != null && !mStrUpRemind.isEmpty()) {
                tvUpRemind.setText(mStrUpRemind);
            }
            if (mStrDownRemind != null && !mStrDownRemind.isEmpty()) {
                tvDownRemind.setText(mStrDownRemind);
            }
            mDialog.setCanceledOnTouchOutside(true);
            mDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
            dismiss();
        }
    }

    public Select2DataPopup setCanCycle(boolean canCycle) {
        this.canCycle = canCycle;
        return mInstance;
    }

    public Select2DataPopup setListener(Listener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Stores the upper hint and lists, then normalises the current upper positions against them,
     * so calling it before or after setUpSelect gives the same result. For example, position 7 on
     * a five-item list wraps to 7 % 5 = 2 and the text becomes item 2, while a negative position
     * becomes 0. A null or empty list keeps the position and leaves the text unchanged.
     */
    public Select2DataPopup setUpData(String mStrUpRemind, List<String> mListUp1, List<String> mListUp2) {
        this.mStrUpRemind = mStrUpRemind;
        this.mListUp1 = mListUp1;
        this.mListUp2 = mListUp2;
        if (mPositionUp1 < 0) mPositionUp1 = 0;
        if (this.mListUp1 != null && !this.mListUp1.isEmpty()) {
            if (mPositionUp1 >= this.mListUp1.size()) {
                mPositionUp1 = mPositionUp1 % this.mListUp1.size();
            }
            mTextUp1 = this.mListUp1.get(mPositionUp1);
        }
        if (mPositionUp2 < 0) mPositionUp2 = 0;
        if (this.mListUp2 != null && !this.mListUp2.isEmpty()) {
            if (mPositionUp2 >= this.mListUp2.size()) {
                mPositionUp2 = mPositionUp2 % this.mListUp2.size();
            }
            mTextUp2 = this.mListUp2.get(mPositionUp2);
        }
        return this;
    }

    /**
     * Same normalisation as setUpData, applied to the lower pair.
     */
    public Select2DataPopup setDownData(String mStrDownRemind, List<String> mListDown1, List<String> mListDown2) {
        this.mStrDownRemind = mStrDownRemind;
        this.mListDown1 = mListDown1;
        this.mListDown2 = mListDown2;
        if (mPositionDown1 < 0) mPositionDown1 = 0;
        if (this.mListDown1 != null && !this.mListDown1.isEmpty()) {
            if (mPositionDown1 >= this.mListDown1.size()) {
                mPositionDown1 = mPositionDown1 % this.mListDown1.size();
            }
            mTextDown1 = this.mListDown1.get(mPositionDown1);
        }
        if (mPositionDown2 < 0) mPositionDown2 = 0;
        if (this.mListDown2 != null && !this.mListDown2.isEmpty()) {
            if (mPositionDown2 >= this.mListDown2.size()) {
                mPositionDown2 = mPositionDown2 % this.mListDown2.size();
            }
            mTextDown2 = this.mListDown2.get(mPositionDown2);
        }
        return this;
    }

    /**
     * Clamps negatives to 0. If the lists are already loaded, indexes past the end wrap (12 on a
     * ten-item list becomes 2) and the matching texts are looked up; otherwise wrapping waits for
     * setUpData.
     */
    public Select2DataPopup setUpSelect(int mPositionUp1, int mPositionUp2) {
        this.mPositionUp1 = mPositionUp1;
        this.mPositionUp2 = mPositionUp2;
        if (this.mPositionUp1 < 0) this.mPositionUp1 = 0;
        if (mListUp1 != null && !mListUp1.isEmpty()) {
            if (this.mPositionUp1 >= mListUp1.size()) {
                this.mPositionUp1 = this.mPositionUp1 % mListUp1.size();
            }
            mTextUp1 = mListUp1.get(this.mPositionUp1);
        }
        if (this.mPositionUp2 < 0) this.mPositionUp2 = 0;
        if (mListUp2 != null && !mListUp2.isEmpty()) {
            if (this.mPositionUp2 >= mListUp2.size()) {
                this.mPositionUp2 = this.mPositionUp2 % mListUp2.size();
            }
            mTextUp2 = mListUp2.get(this.mPositionUp2);
        }
        return this;
    }

    /**
     * Lower-pair counterpart of setUpSelect.
     */
    public Select2DataPopup setDownSelect(int mPositionDown1, int mPositionDown2) {
        this.mPositionDown1 = mPositionDown1;
        this.mPositionDown2 = mPositionDown2;
        if (this.mPositionDown1 < 0) this.mPositionDown1 = 0;
        if (mListDown1 != null && !mListDown1.isEmpty()) {
            if (this.mPositionDown1 >= mListDown1.size()) {
                this.mPositionDown1 = this.mPositionDown1 % mListDown1.size();
            }
            mTextDown1 = mListDown1.get(this.mPositionDown1);
        }
        if (this.mPositionDown2 < 0) this.mPositionDown2 = 0;
        if (mListDown2 != null && !mListDown2.isEmpty()) {
            if (this.mPositionDown2 >= mListDown2.size()) {
                this.mPositionDown2 = this.mPositionDown2 % mListDown2.size();
            }
            mTextDown2 = mListDown2.get(this.mPositionDown2);
        }
        return this;
    }

    public Select2DataPopup setRemind(String mStrRemind) {
        this.mStrRemind = mStrRemind;
        return this;
    }

    /**
     * Also reached from the dialog's dismiss callback and from a failed show. Once mInstance is
     * cleared, this object's lists and positions are no longer seen by getInstance callers.
     */
    public void dismiss() {
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
            listener = null;
        }
        mInstance = null;
    }

    @Override
    public void onClick(View v) {
        // The blank area and cancel close without notifying anyone. Confirm first hands the
        // listener all four indexes and texts, and then closes. A text can be null for a pair
        // whose list was never supplied and whose wheel was never scrolled.
        switch (v.getId()) {
            case R.id.layout_blank:
            case R.id.btn_cancel:
                dismiss();
                break;
            case R.id.btn_ensure:
                if (listener != null) {
                    listener.ensure(mPositionUp1, mTextUp1, mPositionUp2, mTextUp2, mPositionDown1, mTextDown1, mPositionDown2, mTextDown2);
                }
                dismiss();
                break;
        }
    }

    /**
     * Receives the four final selections, upper pair first, each as an index plus its item text.
     */
    public interface Listener {
        void ensure(int positionUp1, String textUp1, int positionUp2, String textUp2, int positionDown1, String textDown1, int positionDown2, String textDown2);
    }
}
