/*
 * Opens the host app when the library's notification is tapped; any other action only reaches the
 * log.
 */
package com.zalmevik.hiphone.webappbase.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zalmevik.hitv.logging.HiLog;

/** Taps on the library's notification open the host app; a dismissal is only logged. */
public class NotificationReceiver extends BroadcastReceiver {
    public static final String NotificationPushClickAction = "com.zalmevik.hiphone.webappbase.NOTIFICATION_CLICK";
    public static final String NotificationPushCancelAction = "com.zalmevik.hiphone.webappbase.NOTIFICATION_CANCEL";

    @Override
    public void onReceive(Context context, Intent intent) {
        HiLog.d("NotificationReceiver", "onReceive " + intent.getAction());
        if (NotificationPushClickAction.equals(intent.getAction())) {
            // This is the launcher intent of this same package. It is null when the package has no
            // launcher activity, and then the tap does nothing.
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            if (launch != null) {
                // A receiver has no activity task of its own, so starting an activity from its
                // context needs FLAG_ACTIVITY_NEW_TASK.
                context.startActivity(launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        }
    }
}
