/*
 * Uses the application context, so callers can pass an activity without the toast holding on to
 * it.
 */
package com.zalmevik.hiphone.webappbase.util;

import android.content.Context;
import android.widget.Toast;

/** Short toasts. */
public class ToastUtil {
    public static void showToast(Context context, String text) {
        Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT).show();
    }
}
