/*
 * Keeps at most one loading dialog alive in static fields. Each show() first dismisses the
 * previous dialog, then puts a new BaseLoadingView in a transparent dialog. dismiss() closes it
 * and drops both references, and updateTxt changes the message of whichever view is current.
 */
package com.ms.smartsoundbox.widget;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.ms.smartsoundbox.R;
import com.ms.smartsoundbox.base.BaseLoadingView;

/**
 * The one modal spinner of the app with an optional message. A new show() replaces the dialog
 * still open.
 */
public class LoadingDialog {
    private static android.app.Dialog sDialog;
    private static BaseLoadingView sView;

    public static void show(Context context) {
        show(context, null, true);
    }

    public static void show(Context context, boolean cancelable) {
        show(context, null, cancelable);
    }

    public static void show(Context context, String msg) {
        show(context, msg, true);
    }

    public static void show(Context context, String msg, boolean cancelable) {
        // A finishing activity gets no dialog, so nothing is shown over a window that is about to
        // close.
        if (context == null || (context instanceof Activity && ((Activity) context).isFinishing())) {
            return;
        }
        dismiss();
        sView = new BaseLoadingView(context);
        sView.showLoading();
        if (msg != null) {
            sView.setText(msg);
        }
        sDialog = new android.app.Dialog(context, R.style.Transparent);
        sDialog.setContentView(sView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // cancelable only governs the back key; touches outside never close the spinner.
        sDialog.setCancelable(cancelable);
        sDialog.setCanceledOnTouchOutside(false);
        sDialog.show();
    }

    public static void updateTxt(String txt) {
        if (sView != null) {
            sView.setText(txt);
        }
    }

    public static boolean isShowing() {
        return sDialog != null && sDialog.isShowing();
    }

    public static void dismiss() {
        if (sDialog != null) {
            try {
                sDialog.dismiss();
            } catch (Exception ignored) {
                // the window of a finished activity is already gone
            }
        }
        // The references are cleared even when dismiss throws, so a later show() or isShowing()
        // never sees a dead dialog.
        sDialog = null;
        sView = null;
    }
}
