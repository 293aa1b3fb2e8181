/*
 * Builds an AlertDialog from a title and message, with plain setters for the positive and negative
 * buttons and a flag that hides the negative button.
 */
package com.zalmevik.hiphone.webappbase.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/** Title, message and up to two buttons; setCancelBtnGone hides the negative one. */
public class CommonDialog extends AlertDialog {
    private boolean mCancelGone;

    public CommonDialog(Context context, String title, String message) {
        super(context);
        setTitle(title);
        setMessage(message);
    }

    public void setPositiveButton(String text, DialogInterface.OnClickListener listener) {
        setButton(BUTTON_POSITIVE, text, listener);
    }

    public void setNegativeButton(String text, DialogInterface.OnClickListener listener) {
        setButton(BUTTON_NEGATIVE, text, listener);
    }

    public void setCancelBtnGone() {
        // Only recorded here; the button is hidden the next time show runs.
        mCancelGone = true;
    }

    @Override
    public void show() {
        super.show();
        // The buttons are created during super.show(), so hiding must come after it. Without a
        // negative button getButton returns null, and nothing is hidden.
        if (mCancelGone && getButton(BUTTON_NEGATIVE) != null) {
            getButton(BUTTON_NEGATIVE).setVisibility(View.GONE);
        }
    }
}
