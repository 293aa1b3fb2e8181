/*
 * Posts app notifications on a single channel, and routes their click and swipe-away actions as
 * broadcasts to NotificationReceiver. On Android O and later a notification can only use a channel
 * that already exists, so initNotificationChannel is expected to run before showNofication. Both
 * methods use the channel id held in sChannelId.
 */
package com.zalmevik.hiphone.webappbase.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.zalmevik.hiphone.webappbase.BaseAppManage;
import com.zalmevik.hiphone.webappbase.broadcast.NotificationReceiver;

public class NotificationUtil {

    /**
     * Serves as the notification id and as the request code of both pending intents; because the
     * id is fixed, each new notification replaces the one already shown.
     */
    private static final int NOTIFICATION_ID = -123;
    public static final String sChannelId = "edu_channel";

    //创建 Notification 渠道
    public static void initNotificationChannel(Context context) {
        // Channels exist only from Android O on, so older versions post without one.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        createNotification(context, sChannelId, "edu", NotificationManager.IMPORTANCE_HIGH);
    }

    private static void createNotification(Context context, String channelId, String channelName, int importance) {
        // The version is checked again because NotificationChannel is absent from older platforms.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(channel);
        }
    }

    public static void showNofication(Context context, String title, String content) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent clickIntent = new Intent(BaseAppManage.getAppContext(), NotificationReceiver.class);
        clickIntent.setAction(NotificationReceiver.NotificationPushClickAction);
        // The click and delete intents share a request code but carry different actions, so
        // Android keeps them as two separate pending intents. FLAG_UPDATE_CURRENT lets a later
        // call refresh the click intent in place.
        PendingIntent clickPending = PendingIntent.getBroadcast(BaseAppManage.getAppContext(), NOTIFICATION_ID, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Intent deleteIntent = new Intent(BaseAppManage.getAppContext(), NotificationReceiver.class);
        deleteIntent.setAction(NotificationReceiver.NotificationPushCancelAction);
        // FLAG_ONE_SHOT lets the delete broadcast be sent only once.
        PendingIntent deletePending = PendingIntent.getBroadcast(BaseAppManage.getAppContext(), NOTIFICATION_ID, deleteIntent, PendingIntent.FLAG_ONE_SHOT);

        // The app icon resource is used as the small icon and, decoded here into a bitmap, as the
        // large icon.
        Bitmap bitmap = BitmapFactory.decodeResource(BaseAppManage.getAppContext().getResources(), BaseApiImpl.getAppIcon());

        Notification notification = new NotificationCompat.Builder(context, sChannelId)
                .setContentTitle(title)
                .setContentText(content)
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(BaseApiImpl.getAppIcon())
                .setLargeIcon(bitmap)
                .setAutoCancel(true)
                .setContentIntent(clickPending)
                .setDeleteIntent(deletePending)
                .build();
        notificationManager.notify(NOTIFICATION_ID, notification);
    }
}
