/*
 * Turns a Nav carrying alert fields into a system notification. It picks an icon and a channel,
 * wires the tap and the optional OK and Cancel buttons to pending intents that carry the beacon
 * identifiers, posts the notification, and logs an analytics event when a beacon major is present.
 * All pending intents share one request code derived from the Nav's URI, and that code is also the
 * notification id, so showing the same Nav again replaces its notification.
 */
package com.pritelor.core.notification;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.pritelor.analytics.Analytics;
import com.pritelor.analytics.events.AnalyticsEvent;
import com.pritelor.core.util.Logger;
import com.selbero.azimov.R;
import com.selbero.azimov.Controller;
import com.selbero.azimov.data.ResourceHelper;
import com.selbero.azimov.navigation.Nav;
import com.selbero.azimov.util.NotificationHelper;
import com.selbero.azimov.util.Util;

/**
 * Shows a message as a system notification.
 */
public class BackgroundNotifier {


    private Analytics analytics;

    public BackgroundNotifier(Analytics analytics) {
        this.analytics = analytics;
    }

    /**
     * Returns early, only logging, when no NotificationManager is available, so nothing is posted.
     */
    public void showMessageNotification(Nav nav) {
        final Context context = Controller.getContext();
        final NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            Logger.logError("BackgroundNotification", "No NotificationManager found");
            return;
        }

        // The alert picture name is resolved as a drawable resource; a missing name or a lookup
        // result of 0 or below falls back to the beacon icon.
        int resId = 0;
        if (nav.getAlertPictureUrl() != null) {
            resId = ResourceHelper.getResourceId("drawable", nav.getAlertPictureUrl());
        }
        if (resId <= 0) {
            resId = R.drawable.ic_beacon_notif;
        }

        final String appName = context.getString(R.string.app_name);
        final String msg = nav.getAlertMessage();
        final NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
        style.bigText(msg);
        style.setBigContentTitle(appName);

        // Hashing the URI string gives a stable int, so the same Nav always maps to the same
        // notification id and pending-intent request code.
        final int requestCode = nav.toUriString(false).hashCode();
        final String beaconMajorIdentifier = nav.getBeaconMajor();
        final String beaconActionIdentifier = nav.getBeaconActionId();

        final Nav alertNav = nav.getAlertNav();
        final PendingIntent pendingIntent;
        // The tap target receives the beacon identifiers copied from the incoming Nav; without an
        // alert Nav the notification has no content intent.
        if (alertNav != null) {
            alertNav.setBeaconMajor(beaconMajorIdentifier);
            alertNav.setBeaconActionId(beaconActionIdentifier);
            pendingIntent = alertNav.createPendingIntent(requestCode);
        } else {
            pendingIntent = null;
        }

        String channelId = nav.getAlertChannelId();
        // Fall back to the default channel if channels are unsupported or this one is not yet created
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O || !Util.isNotBlank(channelId) || manager.getNotificationChannel(channelId) == null) {
            channelId = NotificationHelper.defaultChannelId;
        }

        // -1 equals NotificationCompat.DEFAULT_ALL, which turns on the default sound, vibration
        // and lights.
        final NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, channelId)
                .setDefaults(-1)
                .setSmallIcon(resId)
                .setContentTitle(appName)
                .setAutoCancel(true)
                .setContentText(msg)
                .setStyle(style);
        if (pendingIntent != null) {
            mBuilder.setContentIntent(pendingIntent);
        }

        // Each button opens its own URL when one is given, carrying the beacon identifiers;
        // otherwise it reuses a pending intent for the original Nav.
        if (Util.isNotBlank(nav.getAlertOk())) {
            final PendingIntent pending;
            if (!TextUtils.isEmpty(nav.getAlertOkUrl())) {
                final Nav navOk = new Nav(Uri.parse(nav.getAlertOkUrl()));
                navOk.setBeaconMajor(beaconMajorIdentifier);
                navOk.setBeaconActionId(beaconActionIdentifier);
                pending = navOk.createPendingIntent(requestCode);
            } else {
                pending = nav.createPendingIntent(requestCode);
            }
            mBuilder.addAction(new NotificationCompat.Action(0, nav.getAlertOk(), pending));
        }
        if (Util.isNotBlank(nav.getAlertCancel())) {
            final PendingIntent pending;
            if (!TextUtils.isEmpty(nav.getAlertCancelUrl())) {
                final Nav navCancel = new Nav(Uri.parse(nav.getAlertCancelUrl()));
                navCancel.setBeaconMajor(beaconMajorIdentifier);
                navCancel.setBeaconActionId(beaconActionIdentifier);
                pending = navCancel.createPendingIntent(requestCode);
            } else {
                pending = nav.createPendingIntent(requestCode);
            }
            mBuilder.addAction(new NotificationCompat.Action(0, nav.getAlertCancel(), pending));
        }

        manager.notify(requestCode, mBuilder.build());
        // Only beacon-triggered messages are tracked; the event pairs the beacon action id with
        // the message text.
        if (Util.isNotBlank(beaconMajorIdentifier)) {
            final AnalyticsEvent event = new AnalyticsEvent("Beacons", "Message Shown", null, null);
            analytics.track(event.build(event.getCategory(), nav.getBeaconActionId(), nav.getAlertMessage()));
        }
    }

}
