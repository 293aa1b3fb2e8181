/*
 * Shows a dialog listing strings, each with a check icon, plus a select-all row, and reports the
 * chosen positions through a listener. show copies the caller's map into a fresh
 * position-to-boolean map covering every list index, builds the dialog on first use, and sets the
 * select-all icon. Row taps and the select-all row both go through setSelect, which flips entries
 * and keeps the select-all icon in line with whether every entry is true. The back button and
 * dialog dismissal both hand the map to the listener and then call dismiss, which restores the
 * activity's status bar and clears the shared instance.
 */
package com.ms.smartsoundbox.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jaeger.library.StatusBarUtil;
import com.ms.smartsoundbox.R;
import com.ms.smartsoundbox.base.BaseRecyclerAdapter;
import com.ms.smartsoundbox.utils.Logger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MultipleSelectPopup implements View.OnClickListener {

    private static final String TAG = "DateSelectPopup";
    /**
     * Shared instance; dismiss sets it to null, so getInstance creates a new one after each
     * dismissal.
     */
    private static MultipleSelectPopup mInstance;

    private Dialog mDialog;
    private Activity mActivity;
    /**
     * Captured in init before the status bar is changed, and written back in dismiss.
     */
    private int mOldSystemUiVisibility;
    private int mOldStatusBarColor;
    private ImageView mIvSelectAll;
    private TextView mTvTitle;
    private ResultListener listener;
    private BaseRecyclerAdapter<String> mAdapter;

    /**
     * Rebuilt by show with one key per list index; this same map object is what the listener
     * receives.
     */
    private Map<Integer, Boolean> mMapSelect;

    public interface ResultListener {
        void ensure(Map<Integer, Boolean> selectMap);
    }

    private MultipleSelectPopup() {
    }

    public static MultipleSelectPopup getInstance() {
        if (mInstance == null) {
            mInstance = new MultipleSelectPopup();
        }
        return mInstance;
    }

    /**
     * An absent or finishing activity builds nothing and leaves mDialog null.
     */
    private void init(Activity activity, List<String> list) {
        if (activity == null || activity.isFinishing()) {
            return;
        }

        mActivity = activity;
        // Saved before the light-status-bar flag below overwrites the activity's visibility flags.
        mOldSystemUiVisibility = activity.getWindow().getDecorView().getSystemUiVisibility();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mOldStatusBarColor = activity.getWindow().getStatusBarColor();
        }

        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        StatusBarUtil.setColor(activity, activity.getResources().getColor(R.color.white), 0);

        mDialog = new Dialog(activity, R.style.Transparent);
        mDialog.setContentView(R.layout.dialog_multiple_select);

        mDialog.findViewById(R.id.btn_back).setOnClickListener(this);

        mTvTitle = mDialog.findViewById(R.id.tv_title);

        mDialog.findViewById(R.id.layout_select_all).setOnClickListener(this);
        mIvSelectAll = mDialog.findViewById(R.id.iv_select_all);

        RecyclerView recyclerView = mDialog.findViewById(R.id.recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        mAdapter = new BaseRecyclerAdapter<String>(activity) {
            @Override
            protected int getLayoutID() {
                return R.layout.item_dialog_multiple_select;
            }

            @Override
            protected void convert(Holder holder, String s, final int position) {
                holder.setText(R.id.tv_content, s);
                if (mMapSelect.get(position)) {
                    holder.setImage(R.id.iv_select, R.drawable.check_on_72x72);
                } else {
                    holder.setImage(R.id.iv_select, R.drawable.check_off_72x72);
                }
                // The icon is picked from the state before the toggle, then setSelect flips the
                // map entry and updates the select-all icon.
                holder.initView(R.id.iv_select).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isSelected(position)) {
                            holder.setImage(R.id.iv_select, R.drawable.check_off_72x72);
                        } else {
                            holder.setImage(R.id.iv_select, R.drawable.check_on_72x72);
                        }
                        setSelect(position);
                    }
                });
            }
        };
        mAdapter.setDataList(list);
        recyclerView.setAdapter(mAdapter);

        // Touching outside the dialog also ends here, so it reports the map just as the back
        // button does.
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                Logger.d(TAG, (listener != null) + "");
                if (listener != null) {
                    listener.ensure(mMapSelect);
                }
                dismiss();
            }
        });
    }

    /**
     * Toggles one item, or all items when position is -1.
     */
    private void setSelect(int position) {
        // Select-all: if every entry is already true, all become false; otherwise all become true,
        // e.g. {0:true, 1:false} becomes {0:true, 1:true}.
        if (position == -1) {
            // The icon is set before the map changes, so it shows the state the map is about to
            // take.
            if (isSelected(-1)) {
                mIvSelectAll.setImageResource(R.drawable.check_off_72x72);
            } else {
                mIvSelectAll.setImageResource(R.drawable.check_on_72x72);
            }
            if (isSelected(-1)) {
                for (Integer i : mMapSelect.keySet()) {
                    mMapSelect.put(i, false);
                }
            } else {
                for (Integer i : mMapSelect.keySet()) {
                    mMapSelect.put(i, true);
                }
            }
            // A full refresh is needed because every row's icon may have changed.
            mAdapter.notifyDataSetChanged();
        } else {
            if (isSelected(position)) {
                mMapSelect.put(position, false);
            } else {
                mMapSelect.put(position, true);
            }
            // After one toggle, the select-all icon is on only if every entry is true; the loop
            // returns at the first false one.
            for (Iterator<Integer> it = mMapSelect.keySet().iterator(); it.hasNext(); ) {
                if (!isSelected(it.next())) {
                    mIvSelectAll.setImageResource(R.drawable.check_off_72x72);
                    return;
                }
            }
            mIvSelectAll.setImageResource(R.drawable.check_on_72x72);
        }
    }

    /**
     * Whether one item is selected, or whether all items are when position is -1.
     */
    private boolean isSelected(int position) {
        // A missing key counts as not selected.
        if (position != -1) {
            Boolean isCheck = mMapSelect.get(position);
            if (isCheck != null && isCheck) {
                return true;
            }
        } else {
            // With an empty map this loop never runs, so -1 reports true.
            for (Iterator<Integer> it = mMapSelect.keySet().iterator(); it.hasNext(); ) {
                if (!isSelected(it.next())) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    public void show(Activity activity, String title, List<String> list, Map<Integer, Boolean> mapSelect) {
        try {
            // Keys run from 0 to list.size()-1 and the caller's map is left untouched; for a list
            // of 3 and mapSelect {1:true, 5:true} this gives {0:false, 1:true, 2:false}, and key 5
            // is dropped.
            mMapSelect = new HashMap<>();

            for (int i = 0; i < list.size(); i++) {
                Boolean isOn = mapSelect.get(i);
                if (isOn != null && isOn) {
                    mMapSelect.put(i, true);
                } else {
                    mMapSelect.put(i, false);
                }
            }

            // The dialog and adapter are built only when no dialog exists, so the list given at
            // that point is the one the adapter holds.
            if (mDialog == null) {
                init(activity, list);
            }

            if (!isSelected(-1)) {
                mIvSelectAll.setImageResource(R.drawable.check_off_72x72);
            } else {
                mIvSelectAll.setImageResource(R.drawable.check_on_72x72);
            }
            mTvTitle.setText(title);
            mDialog.setCanceledOnTouchOutside(true);
            mDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure during setup goes through dismiss, which restores the status bar and
            // drops the shared instance.
            dismiss();
        }
    }

    /**
     * Returns the shared instance for chaining, e.g. getInstance().setResultListener(l).show(...).
     */
    public MultipleSelectPopup setResultListener(ResultListener listener) {

        this.listener = listener;
        return mInstance;
    }

    /**
     * Clearing the listener here means a dismiss event handled after this call finds no listener
     * and reports nothing.
     */
    public void dismiss() {
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
            listener = null;
        }
        if (mActivity != null) {
            mActivity.getWindow().getDecorView().setSystemUiVisibility(mOldSystemUiVisibility);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mActivity.getWindow().setStatusBarColor(mOldStatusBarColor);
            }
            mActivity = null;
        }
        mInstance = null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                Logger.d(TAG, (listener != null) + "");
                if (listener != null) {
                    listener.ensure(mMapSelect);
                }
                dismiss();
                break;
            case R.id.layout_select_all:
                setSelect(-1);
                break;
        }
    }
}
