/*
 * Shows an optional message over a progress layout. Each show() schedules a main-thread dismissal
 * one minute later. clearHandler cancels that pending dismissal, and if the dialog is already gone
 * the timeout does nothing.
 */
package com.zalmevik.hiphone.payment.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zalmevik.hiphone.payment.R;

/** Waiting dialog of the pay screen; it closes itself after a minute unless clearHandler is called. */
public class LoadingDialog extends Dialog {
    private static final long TIMEOUT = 60 * 1000L;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mTimeout = new Runnable() {
        @Override
        public void run() {
            if (isShowing()) {
                dismiss();
            }
        }
    };

    public LoadingDialog(Context context, String message, boolean cancelable) {
        super(context, R.style.mydialog);
        setContentView(R.layout.progress_view_pay);
        TextView text = (TextView) findViewById(R.id.message);
        // A null or empty message hides the text view instead of leaving a blank line.
        if (TextUtils.isEmpty(message)) {
            text.setVisibility(View.GONE);
        } else {
            text.setText(message);
        }
        setCancelable(cancelable);
    }

    @Override
    public void show() {
        super.show();
        // Posted after super.show() so the minute counts from when the dialog appears.
        mHandler.postDelayed(mTimeout, TIMEOUT);
    }

    public void clearHandler() {
        mHandler.removeCallbacks(mTimeout);
    }
}
