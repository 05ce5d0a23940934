/*
 * Builds and posts notifications on defaultChannelId and registers notification channels.
 * createPendingIntent wraps a broadcast to intentClass carrying requestCode, title and subtitle
 * extras, and showActivityNotification builds an activity PendingIntent. Both kinds feed
 * showNotification, which posts an auto-cancelling notification with default sound and vibration.
 * On Android O and later, a channel with defaultChannelId has to exist, for example through
 * createChannel, before these notifications appear.
 */
package com.selbero.azimov.util;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.selbero.azimov.R;
import com.selbero.azimov.Controller;

public class NotificationHelper {
    /**
     * Public and non-final, so the channel that showNotification uses can be reassigned at run
     * time.
     */
    public static String defaultChannelId = "com.pritelor.notifications.default";

    public static PendingIntent createPendingIntent(int notificationId,
                                                    String title,
                                                    String subtitle,
                                                    Class intentClass) {
        Intent intent = new Intent(Controller.getContext(), intentClass);
        intent.putExtra("requestCode", notificationId);
        intent.putExtra("title", title);
        intent.putExtra("subtitle", subtitle);
        // notificationId also serves as the request code, so calls with the same id and class
        // share one PendingIntent, and FLAG_UPDATE_CURRENT replaces its extras with the latest
        // title and subtitle.
        return PendingIntent.getBroadcast(Controller.getContext(), notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static void showNotification(Context context, String title, String body, PendingIntent pending, int requestCode) {
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context, defaultChannelId)
                        .setSmallIcon(R.drawable.app_icon)
                        .setContentTitle(title)
                        .setAutoCancel(true)
                        .setContentText(body)
                        .setContentIntent(pending);

        Notification notification = mBuilder.build();
        // The flags are OR-ed onto the built notification, which adds sound and vibration without
        // clearing defaults already set.
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.defaults |= Notification.DEFAULT_VIBRATE;

        NotificationManager mNotificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Nothing is shown when the service is unavailable. requestCode is the notification id, so
        // a later call with the same code replaces the earlier notification.
        if (mNotificationManager != null) {
            mNotificationManager.notify(requestCode, notification);
        }
    }

    public static void showActivityNotification(Context context, String title, String body, Class activity, int requestCode) {
        Intent intent = new Intent(context, activity);
        // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a context that is not an
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pending = PendingIntent.getActivity(context, requestCode, intent, 0);
        showNotification(context, title, body, pending, requestCode);
    }

    @TargetApi(Build.VERSION_CODES.O)
    public static void createChannel(Context context, String channelId, String title, String description, int priority) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            NotificationChannel notificationChannel = new NotificationChannel(channelId, title, priority);
            notificationChannel.setDescription(description);
            notificationManager.createNotificationChannel(notificationChannel);
        }

    }
}
