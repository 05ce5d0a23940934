/*
 * Stand-in for the Urban Airship SDK (com.urbanairship:urbanairship-sdk), which is not served here.
 * Push service stand-in: it does no real work (no network, no push), it only lets the app code run.
 * Only the members the app calls are present.
 */
package com.urbanairship;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.urbanairship.actions.Action;
import com.urbanairship.actions.ActionArguments;
import com.urbanairship.actions.ActionValue;

import com.urbanairship.push.PushMessage;

/**
 * Receives Airship push events. With no push service here, the stand-in receives only the
 * broadcasts that a test sends as the SDK would: RECEIVED (a push arrived) and OPENED (its
 * notification was tapped), each with the push's bundle under PUSH_BUNDLE. After an opened
 * notification's callback it runs the push's actions from the action registry, as the SDK does.
 */
public class AirshipReceiver extends BroadcastReceiver {

    /** A posted notification. */
    public static class NotificationInfo {
        private final PushMessage message;

        public NotificationInfo(PushMessage message) {
            this.message = message;
        }

        public PushMessage getMessage() {
            return message;
        }
    }

    /** A tapped notification action button. */
    public static class ActionButtonInfo {
    }

    public static final String ACTION_PUSH_RECEIVED = "com.urbanairship.push.RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "com.urbanairship.push.OPENED";
    public static final String PUSH_BUNDLE = "com.urbanairship.push_bundle";

    @Override
    public void onReceive(Context context, Intent intent) {
        PushMessage message = new PushMessage(intent.getBundleExtra(PUSH_BUNDLE));
        if (ACTION_PUSH_RECEIVED.equals(intent.getAction())) {
            onPushReceived(context, message, false);
        } else if (ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            onNotificationOpened(context, new NotificationInfo(message));
            runActions(message);
        }
    }

    /** Runs each action the push names ("com.urbanairship.actions") with the push as metadata. */
    private static void runActions(PushMessage message) {
        Bundle metadata = new Bundle();
        metadata.putParcelable(ActionArguments.PUSH_MESSAGE_METADATA, message);
        for (java.util.Map.Entry<String, String> named : message.getActions().entrySet()) {
            Action action = UAirship.shared().getActionRegistry().getEntry(named.getKey()).getDefaultAction();
            if (action != null) {
                action.perform(new ActionArguments(new ActionValue(named.getValue()), metadata));
            }
        }
    }

    protected void onChannelCreated(Context context, String channelId) {
    }

    protected void onChannelUpdated(Context context, String channelId) {
    }

    protected void onChannelRegistrationFailed(Context context) {
    }

    protected void onPushReceived(Context context, PushMessage message, boolean notificationPosted) {
    }

    protected void onNotificationPosted(Context context, NotificationInfo notificationInfo) {
    }

    protected boolean onNotificationOpened(Context context, NotificationInfo notificationInfo) {
        return false;
    }

    protected boolean onNotificationOpened(Context context, NotificationInfo notificationInfo, ActionButtonInfo actionButtonInfo) {
        return false;
    }

    protected void onNotificationDismissed(Context context, NotificationInfo notificationInfo) {
    }
}
