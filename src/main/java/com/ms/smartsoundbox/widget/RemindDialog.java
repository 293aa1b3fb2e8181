/*
 * Builds and shows a one-button notice dialog. Builder inflates dialog_remind, fills its text and
 * button, and collects size and cancel flags. Builder.show() copies those into a RemindDialog and
 * calls that object's private show(), which creates the AlertDialog and sizes its window. The
 * button handler closes the RemindDialog before running the caller's listener. Builder.show() also
 * clears the builder's context and view, so a second Builder.show() call would hit a null context.
 */
package com.ms.smartsoundbox.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.ms.smartsoundbox.R;

/**
 * One-button notice dialog built through Builder. The AlertDialog itself is only created in the
 * private show(), so dismiss() only closes it once show() has run.
 */
public class RemindDialog {

    /**
     * Null until the private show() runs, which is why dismiss() checks it.
     */
    private AlertDialog dialog;
    private Context mContext;
    private View mView;
    /**
     * Final window size in pixels; 0 leaves that dimension at the window's own value.
     */
    private int mWidth;
    private int mHeight;
    /**
     * Passed to setCanceledOnTouchOutside; cancelBackPress below goes to setCancelable and
     * defaults to true.
     */
    private boolean cancel;
    private boolean cancelBackPress = true;

    private RemindDialog(Context context) {
        mContext = context;
    }

    public static class Builder {

        private Context mContext;

        private RemindDialog dialog;
        private View mView;
        private TextView mTv_black;
        private Button mButton;

        /**
         * Width in 1080-wide reference units, scaled to the screen in show(); mHeight is used as
         * raw pixels.
         */
        private int mWidth = 840;
        private int mHeight;
        private boolean cancel;
        private boolean cancelBackPress = true;

        /**
         * Takes an Activity because show() casts mContext to Activity to check isFinishing().
         */
        public Builder(Activity context) {
            mContext = context;
            if (dialog == null) {
                dialog = new RemindDialog(mContext);
            }

            initView();
        }

        // 初始化view
        private void initView() {

            mView = LayoutInflater.from(mContext).inflate(R.layout.dialog_remind, null);

            mTv_black = mView.findViewById(R.id.tv_dialog_black);
            mButton = mView.findViewById(R.id.btn_dialog);
            // Default label with no listener, so unless setButton is called again the button only
            // closes the dialog.
            setButton("取消",null);
        }

        public Builder setBlackText(CharSequence text) {
            mTv_black.setText(text);
            return this;
        }


        public Builder setButton(CharSequence text, final ClickListener listener) {
            mButton.setText(text);
            // Each call replaces the previous click handler, so only the last listener runs.
            mButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismisses first, so the listener always runs after the dialog is closed.
                    if (dialog != null)
                        dialog.dismiss();
                    if (listener != null)
                        listener.onClick(v);
                }
            });
            return this;
        }

        /**
         * Controls only the back key; touch-outside cancel is set separately through
         * setCanceledOnTouchOutside.
         */
        public Builder setCancelbal(boolean cancel) {
            cancelBackPress = cancel;
            return this;
        }

        /**
         * A height of 0 keeps the window's own height; width is later scaled from the 1080
         * reference.
         */
        public Builder setSize(int width, int height) {
            mWidth = width;
            mHeight = height;
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean cancel) {
            this.cancel = cancel;
            return this;
        }

        public RemindDialog show() {

            dialog.mView = mView;
            WindowManager manger = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics outMetrics = new DisplayMetrics();
            manger.getDefaultDisplay().getMetrics(outMetrics);
            int widthPix = outMetrics.widthPixels;
            int heightPix = outMetrics.heightPixels;
            // Width scales from a 1080 reference (840 by default), e.g. a 720-pixel-wide screen gives
            // 720 * 840 / 1080 = 560.
            int mWid = widthPix * mWidth / 1080;
            dialog.mWidth = mWid;
            dialog.mHeight = mHeight;
            dialog.cancel = cancel;
            dialog.cancelBackPress = cancelBackPress;
            // When the Activity is finishing, no AlertDialog is created, and dismiss() on the
            // returned object does nothing.
            if(!((Activity) mContext).isFinishing()){
                dialog.show();
            }
            // Drops the builder's references to the Activity and the inflated view once they have
            // been handed over.
            mContext = null;
            mView = null;

            return dialog;
        }
    }
    private void show() {
        dialog = new AlertDialog.Builder(mContext).setView(mView).create();
        dialog.setCanceledOnTouchOutside(cancel);
        dialog.setCancelable(cancelBackPress);
        dialog.show();
        // Size is written after dialog.show(), and only nonzero dimensions are written, so a 0
        // keeps the window's value.
        if (mHeight != 0 && mWidth != 0) {
            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            params.height = mHeight;
            params.width = mWidth;
            dialog.getWindow().setAttributes(params);
        } else if (mHeight != 0) {
            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            params.height = mHeight;
            dialog.getWindow().setAttributes(params);
        } else if (mWidth != 0) {
            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            params.width = mWidth;
            dialog.getWindow().setAttributes(params);
        }
        // Transparent window background so only the inflated layout's own background is visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Clears references first, so the object holds no Activity or view even if no dialog was ever
     * created.
     */
    public void dismiss() {
        mContext = null;
        mView = null;
        if (dialog != null)
            dialog.dismiss();
    }

    public interface ClickListener {
        void onClick(View v);
    }
}
