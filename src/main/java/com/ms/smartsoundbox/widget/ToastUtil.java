/*
 * Keeps the last toast in a static field and cancels it before showing the next, so quick messages
 * don't queue up behind each other.
 */
package com.ms.smartsoundbox.widget;

import android.content.Context;
import android.widget.Toast;

import androidx.annotation.StringRes;

/**
 * One toast at a time: a new message replaces the one still showing.
 */
public class ToastUtil {
    private static Toast sToast;

    public static void showToast(Context context, CharSequence text) {
        show(context, text, Toast.LENGTH_SHORT);
    }

    public static void showToast(Context context, @StringRes int resId) {
        // Checked here because the string has to be looked up through the context before show()
        // can reject a null context.
        if (context == null) return;
        show(context, context.getString(resId), Toast.LENGTH_SHORT);
    }

    public static void showToastLong(Context context, String text) {
        show(context, text, Toast.LENGTH_LONG);
    }

    private static void show(Context context, CharSequence text, int duration) {
        if (context == null || text == null) return;
        if (sToast != null) {
            sToast.cancel();
        }
        // Built on the application context, so the stored toast holds no reference to the calling
        // activity.
        sToast = Toast.makeText(context.getApplicationContext(), text, duration);
        sToast.show();
    }
}
