/*
 * Both sizes come from the activity's resource DisplayMetrics, so they follow the current
 * orientation.
 */
package com.zalmevik.hiphone.webappbase.util;

import android.app.Activity;
import android.util.DisplayMetrics;

/** Screen size in pixels. */
public class ScreenUtil {
    public static int getScreenWidth(Activity activity) {
        return metrics(activity).widthPixels;
    }

    public static int getScreenHeight(Activity activity) {
        return metrics(activity).heightPixels;
    }

    private static DisplayMetrics metrics(Activity activity) {
        return activity.getResources().getDisplayMetrics();
    }
}
