/*
 * Shows a single-choice list in a transparent dialog through a shared instance. Chained setters
 * only store values. show() builds the dialog on first use, applies the stored texts and listeners
 * to the top bar, bottom row and RecyclerView, and wires every click. The selected row index
 * mPosition is shared by setData, the row-click handler and the button handlers, which pass it and
 * the adapter's item at that index to their listeners. A listener returning true, a blank-area
 * tap, an outside touch or an exception in show() leads to dismiss(), which clears the stored
 * settings and releases the shared instance, so each showing needs fresh configuration.
 */
package com.ms.smartsoundbox.widget.selectPopup;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ms.smartsoundbox.R;
import com.ms.smartsoundbox.base.BaseRecyclerAdapter;
import com.ms.smartsoundbox.utils.Logger;

import java.util.List;

public class SelectListCheckBoxPopup<T> implements View.OnClickListener {

    /**
     * Shared popup handed out by getInstance; dismiss() clears it only when it is this object, so
     * the next getInstance call builds a new popup for the activity it is given.
     */
    private static SelectListCheckBoxPopup mInstance;
    private Activity mContext;
    private Dialog mDialog;
    /**
     * Index of the highlighted row, with -1 meaning no row is selected; setData stores it already
     * reduced into the list's range.
     */
    private int mPosition = 0;
    private RecyclerView mRecyclerSelectData;
    private T mData;
    private BaseRecyclerAdapter<T> adapter;
    private RelativeLayout mLayoutBottom;
    private TextView mTvBottom;
    private TextView mTvBottomValue;
    private AdapterManager<T> mManager;
    private static final String TAG = "DateSelectPopup";
    private long lastClick;

    private RelativeLayout mLayoutTop;
    private Button mBtnCancel;
    private Button mBtnEnsure;
    private ImageView mIvLeft;
    private TextView mTvRemind;

    private List<T> mListData;
    private String mStrRemind;
    private String mStrLeftButton;
    private String mStrRightButton;
    private String mStrBottom;
    private String mStrBottomValue;
    private Listener<T> mListenerLeft;
    private Listener<T> mListenerRight;
    private BottomListener mListenerBottom;
    private Listener<T> mListenerBack;

    private OnDismissListener mOnDismissListener;

    /**
     * Popups made directly here are never stored in mInstance, so their dismiss() leaves the
     * shared popup alone.
     */
    public SelectListCheckBoxPopup(Activity context) {
        this.mContext = context;
    }

    /**
     * The activity is used only when a new popup is created; an existing shared popup keeps the
     * activity it was built with.
     */
    public static SelectListCheckBoxPopup getInstance(Activity activity) {
        if (mInstance == null) {
            mInstance = new SelectListCheckBoxPopup(activity);
        }
        return mInstance;
    }


    /**
     * Returns without a dialog when the activity is null or finishing, so show() then hits null
     * views and its catch block dismisses the popup.
     */
    private void initView() {
        if (mContext == null || mContext.isFinishing()) {
            return;
        }
        mDialog = new Dialog(mContext, R.style.Transparent);
        mDialog.setContentView(R.layout.dialog_select_checkbox);
        mDialog.findViewById(R.id.layout_blank).setOnClickListener(this);
        // dismiss() also closes the dialog, so every close path arrives here and the caller's
        // callback runs; by then dismiss() has nulled mDialog, so the second call only resets
        // fields.
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (mOnDismissListener != null) {
                    mOnDismissListener.onDismiss();
                }
                dismiss();
            }
        });
        mRecyclerSelectData = mDialog.findViewById(R.id.recycler_select_data);
        mRecyclerSelectData.setLayoutManager(new LinearLayoutManager(mContext));

        mLayoutBottom = mDialog.findViewById(R.id.layout_bottom);
        mTvBottom = mDialog.findViewById(R.id.tv_bottom);
        mTvBottomValue = mDialog.findViewById(R.id.tv_bottom_value);

        mLayoutTop = mDialog.findViewById(R.id.layout_top);
        mBtnCancel = mDialog.findViewById(R.id.btn_cancel);
        mBtnEnsure = mDialog.findViewById(R.id.btn_ensure);
        mIvLeft = mDialog.findViewById(R.id.iv_left);
        mTvRemind = mDialog.findViewById(R.id.tv_remind);


        // An outside touch cancels the dialog, which ends in the dismiss listener above.
        mDialog.setCanceledOnTouchOutside(true);
    }


    /**
     * setData and setAdapterManager must come first, because the adapter built below reads
     * mListData and calls mManager for every row. The code here only ever makes sections visible;
     * it never hides the top bar.
     */
    public void show() {
        try {
            if (mDialog == null) {
                initView();
            }

            // A reminder text alone is enough to make the top bar visible.
            if (mStrRemind != null && !mStrRemind.isEmpty()) {
                mLayoutTop.setVisibility(View.VISIBLE);
                mTvRemind.setText(mStrRemind);
            }


            if (mListenerLeft != null) {
                mLayoutTop.setVisibility(View.VISIBLE);
                mBtnCancel.setVisibility(View.VISIBLE);
                if (mStrLeftButton != null && !mStrLeftButton.isEmpty()) {
                    mBtnCancel.setText(mStrLeftButton);
                }
            }
            // Click handlers are attached even without a listener, and then a tap simply closes
            // the popup; with a listener the popup stays open unless it returns true.
            mBtnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListenerLeft == null) {
                        dismiss();
                        return;
                    }
                    // With no row selected (mPosition -1) the listener gets null data together
                    // with the raw -1 position.
                    T t = adapter == null || mPosition < 0 ? null : adapter.getItemData(mPosition);
                    if (mListenerLeft.click(mPosition, t)) {
                        dismiss();
                        return;
                    }

                }
            });

            if (mListenerRight != null) {
                mLayoutTop.setVisibility(View.VISIBLE);
                mBtnEnsure.setVisibility(View.VISIBLE);
                if (mStrRightButton != null && !mStrRightButton.isEmpty()) {
                    mBtnEnsure.setText(mStrRightButton);
                }
            }

            mBtnEnsure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListenerRight == null) {
                        dismiss();
                        return;
                    }
                    T t = adapter == null || mPosition < 0 ? null : adapter.getItemData(mPosition);
                    if (mListenerRight.click(mPosition, t)) {
                        dismiss();
                        return;
                    }

                }
            });

            // Visibility of the bottom row depends only on its listener, so texts passed to
            // setBottom without a listener are applied to hidden views.
            if (mListenerBottom == null) {
                mLayoutBottom.setVisibility(View.GONE);
            } else {
                mLayoutBottom.setVisibility(View.VISIBLE);
            }
            if (mStrBottom != null && !mStrBottom.isEmpty()) {
                mTvBottom.setText(mStrBottom);
            }

            if (mStrBottomValue != null && !mStrBottomValue.isEmpty()) {
                mTvBottomValue.setText(mStrBottomValue);
            }

            mLayoutBottom.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListenerBottom == null) {
                        dismiss();
                        return;
                    }

                    if (mListenerBottom.click()) {
                        dismiss();
                        return;
                    }

                }
            });

            if (mListenerBack != null) {
                mLayoutTop.setVisibility(View.VISIBLE);
                mIvLeft.setVisibility(View.VISIBLE);
            }
            mIvLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListenerBack == null) {
                        dismiss();
                        return;
                    }
                    T t = adapter == null || mPosition < 0 ? null : adapter.getItemData(mPosition);
                    if (mListenerBack.click(mPosition, t)) {
                        dismiss();
                        return;
                    }

                }
            });


            // A new adapter is built on each show() from the current list, with the row layout and
            // binding delegated to mManager.
            adapter = new BaseRecyclerAdapter<T>(mContext, mListData) {
                @Override
                protected int getLayoutID() {
                    return mManager.getLayoutID();
                }

                @Override
                protected void convert(BaseRecyclerAdapter.Holder holder, T data, int position) {
                    // A row is drawn as selected when it equals mPosition modulo the item count,
                    // e.g. mPosition 5 with 3 items highlights row 2; -1 highlights none.
                    mManager.convert(this, holder, data, position, mPosition >= 0 && mPosition % getItemCount() == position);
                }
            };
            adapter.setListener(new BaseRecyclerAdapter.Listener<T>() {
                @Override
                public void OnClickListener(View v, BaseRecyclerAdapter.Holder holder, T data, int position) {
                    // The old row is redrawn before mPosition moves so that it loses its
                    // highlight; mManager.click then decides whether the tap closes the popup.
                    if (mPosition >= 0) {
                        adapter.notifyItemChanged(mPosition);
                    }
                    mPosition = position;

                    adapter.notifyItemChanged(mPosition);
                    if (mManager.click(position, data)) {
                        dismiss();
                        return;
                    }

                }
            });
            mRecyclerSelectData.setAdapter(adapter);
            mDialog.show();

        } catch (Exception e) {
            // Any failure while building or showing is logged, and the popup is dismissed, which
            // clears all settings.
            e.printStackTrace();
            Logger.e(TAG, "error " + e.getMessage());
            dismiss();
        }
    }

    /**
     * Returning true closes the popup after the tap; returning false keeps it open.
     */
    public interface Listener<T> {
        public boolean click(int position, T data);
    }

    public interface OnDismissListener {
        public void onDismiss();
    }

    public interface BottomListener {
        public boolean click();
    }


    /**
     * A non-negative position wraps into the list, e.g. 7 in a list of 3 selects index 1. A
     * negative one means no selection. A null or empty list resets the index to 0 with no data.
     */
    public SelectListCheckBoxPopup setData(List<T> mData, int position) {
        this.mListData = mData;
        if (this.mListData == null || this.mListData.isEmpty()) {
            mPosition = 0;
            this.mData = null;
        } else {
            if (position < 0) {
                this.mPosition = -1;
                this.mData = null;
            } else {
                this.mPosition = position % this.mListData.size();
                this.mData = mData.get(this.mPosition);
            }

        }
        return this;
    }

    public interface Select<T> {
        public boolean isSelect(int pos, T data);
    }

    /**
     * Selects the first index that the predicate accepts; if none matches or the predicate is
     * null, no row is selected (-1).
     */
    public SelectListCheckBoxPopup setData(List<T> mData, Select<T> select) {
        this.mListData = mData;
        if (this.mListData == null || this.mListData.isEmpty()) {
            mPosition = 0;
            this.mData = null;
        } else {
            if (select != null) {
                this.mPosition = -1;
                this.mData = null;
                for (int i = 0; i < this.mListData.size(); i++) {
                    if (select.isSelect(i, this.mListData.get(i))) {
                        this.mPosition = i;
                        this.mData = this.mListData.get(this.mPosition);
                        break;
                    }
                }
            } else {
                this.mPosition = -1;
                this.mData = null;
            }

        }
        return this;
    }

    public SelectListCheckBoxPopup setRemid(String text) {
        this.mStrRemind = text;
        return this;
    }

    public SelectListCheckBoxPopup setLeftButton(String text, Listener<T> listener) {
        this.mListenerLeft = listener;
        this.mStrLeftButton = text;
        return this;
    }

    public SelectListCheckBoxPopup setRightButton(String text, Listener<T> listener) {
        this.mStrRightButton = text;
        this.mListenerRight = listener;

        return this;
    }

    public SelectListCheckBoxPopup setBack(Listener<T> listenerBack) {
        this.mListenerBack = listenerBack;
        return this;
    }

    public SelectListCheckBoxPopup setBottom(String text, String textValue, BottomListener listener) {
        this.mStrBottom = text;
        this.mStrBottomValue = textValue;
        this.mListenerBottom = listener;
        return this;
    }

    /**
     * Works only after show() has looked up the views; before that it does nothing, and unlike
     * setBottom it stores no text for a later show().
     */
    public SelectListCheckBoxPopup setBottomTextValue(String textValue) {
        if (mTvBottomValue == null) {
            return this;
        }
        mTvBottomValue.setText(textValue);
        return this;
    }


    /**
     * Supplies the row layout, binds each row with a flag for whether it is the selected row, and
     * through click decides whether a row tap closes the popup.
     */
    public interface AdapterManager<T> {
        public int getLayoutID();

        public void convert(RecyclerView.Adapter adapter, BaseRecyclerAdapter.Holder holder, T T, int position, boolean isSelect);

        public boolean click(int position, T data);
    }

    public SelectListCheckBoxPopup setAdapterManager(AdapterManager<T> manager) {
        mManager = manager;
        return this;
    }

    public SelectListCheckBoxPopup setOnDismissListener(OnDismissListener listener) {
        mOnDismissListener = listener;
        return this;
    }


    /**
     * Resets the configuration and view references and closes the dialog. Because mContext becomes
     * null, this object cannot build a dialog again, and the shared slot is emptied so getInstance
     * makes a new one.
     */
    private void dismiss() {
        mPosition = 0;
        mContext = null;
        mRecyclerSelectData = null;
        mData = null;
        adapter = null;
        mLayoutBottom = null;
        mTvBottom = null;
        mManager = null;
        lastClick = 0;
        mLayoutTop = null;
        mBtnCancel = null;
        mBtnEnsure = null;
        mIvLeft = null;
        mTvRemind = null;

        mListData = null;
        mStrRemind = null;
        mStrLeftButton = null;
        mListenerLeft = null;
        mListenerRight = null;
        mStrRightButton = null;
        mListenerBack = null;
        mStrBottom = null;
        mListenerBottom = null;


        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }

        if (mInstance == this) {
            mInstance = null;
        }
    }

    @Override
    public void onClick(View v) {
        // Only the blank area around the content is routed here; the buttons have their own
        // handlers set in show().
        switch (v.getId()) {
            case R.id.layout_blank:
                dismiss();
                break;
        }
    }

}
