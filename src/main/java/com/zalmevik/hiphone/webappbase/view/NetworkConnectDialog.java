/*
 * Builds a two-button alert whose only custom view is a remember checkbox, and passes either
 * button press to the caller's listener along with the box's state at that moment. The button
 * callbacks call the listener without a null check, so it has to be set.
 */
package com.zalmevik.hiphone.webappbase.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.CheckBox;

import com.zalmevik.hiphone.webappbase.R;

/** Asks whether the app may use the network; answers "ok" or "cancel" with the remember box. */
public class NetworkConnectDialog extends AlertDialog {

    public interface OnCustomDialogListener {
        void back(String str, boolean rememberChoice);
    }

    public NetworkConnectDialog(Context context, String title, final OnCustomDialogListener listener) {
        super(context);
        setTitle(title);
        setMessage(context.getString(R.string.net_confirm_message));
        final CheckBox remember = new CheckBox(context);
        remember.setText(R.string.net_confirm_remember);
        // The box starts checked, so a user who just presses a button reports rememberChoice as
        // true.
        remember.setChecked(true);
        setView(remember);
        setButton(BUTTON_POSITIVE, context.getString(R.string.common_ok), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The box is read at click time, not when the dialog is built, so the user's last
                // toggle is what counts.
                listener.back("ok", remember.isChecked());
            }
        });
        setButton(BUTTON_NEGATIVE, context.getString(R.string.common_cancel), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.back("cancel", remember.isChecked());
            }
        });
    }
}
