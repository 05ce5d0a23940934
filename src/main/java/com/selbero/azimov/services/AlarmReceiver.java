/*
 * Turns a fired reminder alarm into a notification. It reads requestCode, title and subtitle from
 * the intent, builds a PendingIntent that launches the app, and passes them all to
 * NotificationHelper.showNotification.
 */
package com.selbero.azimov.services;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.selbero.azimov.util.NotificationHelper;

/**
 * Receives a session reminder alarm (scheduled through NotificationHelper.createPendingIntent with
 * the extras requestCode, title and subtitle) and shows it as a notification that opens the app.
 */
public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing requestCode extra becomes 0, so all such alarms share one code.
        int requestCode = intent.getIntExtra("requestCode", 0);
        String title = intent.getStringExtra("title");
        String subtitle = intent.getStringExtra("subtitle");

        Intent open = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // requestCode is also the PendingIntent request code, so alarms with different codes keep
        // separate pending intents. FLAG_UPDATE_CURRENT refreshes the extras of one that has the
        // same code. When the package has no launch intent, null is passed instead.
        PendingIntent pending = open == null ? null
                : PendingIntent.getActivity(context, requestCode, open, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationHelper.showNotification(context, title, subtitle, pending, requestCode);
    }
}
