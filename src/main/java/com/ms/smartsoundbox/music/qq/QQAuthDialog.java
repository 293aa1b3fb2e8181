package com.ms.smartsoundbox.music.qq;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.ms.smartsoundbox.R;

/**
 * Dialog asking how to sign in to QQ music (QQ or WeChat); the choice goes to the caller's
 * listener, and the pressed button then shows the loading state until dismiss.
 */
public class QQAuthDialog {
    private static Dialog mDialog;

    public static void show(Activity activity, View.OnClickListener listener) {
        dismiss();
        mDialog = new Dialog(activity);
        mDialog.setContentView(R.layout.dialog_qq_auth);
        mDialog.findViewById(R.id.btn_signin_qq).setOnClickListener(listener);
        mDialog.findViewById(R.id.btn_signin_wx).setOnClickListener(listener);
        mDialog.show();
    }

    public static void showLoading(View pressed) {
        if (mDialog == null) return;
        mDialog.findViewById(R.id.btn_signin_qq).setEnabled(false);
        mDialog.findViewById(R.id.btn_signin_wx).setEnabled(false);
        mDialog.findViewById(R.id.pb_qq_auth).setVisibility(View.VISIBLE);
    }

    public static void dismiss() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        mDialog = null;
    }
}
