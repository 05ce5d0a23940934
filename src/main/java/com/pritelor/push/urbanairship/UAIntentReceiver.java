/*
 * Receives Urban Airship push and notification callbacks, logs each one, and acts on received
 * pushes and opened notifications. A received push is announced on the event bus when it has a
 * rich message id. It then either starts a direct message sync for a "/messages" deep link or
 * posts a general PushUpdateEvent. Opening a notification's main body launches the main activity
 * at the deep link when one is present. Without one, the open is reported as handled only if the
 * push carries one of four inbox or deep link action keys.
 */
package com.pritelor.push.urbanairship;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.pritelor.bus.EventBus;
import com.pritelor.core.app.ProductBase;
import com.pritelor.push.event.RichPushArrivedEvent;
import com.urbanairship.push.PushMessage;
import com.selbero.azimov.Loader;
import com.selbero.azimov.data.EventHub;
import com.selbero.azimov.events.PushUpdateEvent;
import com.selbero.azimov.navigation.Nav;
import com.selbero.azimov.services.AttendeeMessagingApi;
import com.selbero.azimov.util.Logger;
import com.selbero.azimov.util.Util;

import java.util.Set;

/**
 * Urban Airship intent receiver.
 *
 */
public class UAIntentReceiver extends com.urbanairship.AirshipReceiver {

    /**
     * Process the received push notification.
     *
     * @param context The application context.
     * @param message The message notification.
     */
    private void handlePush(Context context, PushMessage message) {
        String messageId = message.getRichPushMessageId();
        // Pushes without a rich message id skip the arrival event but still go through the routing
        // below.
        if (messageId != null) {
            ProductBase.getInstance().getComponent(EventBus.class).getBus()
                    .post(new RichPushArrivedEvent(messageId), event -> event);
        }

        String deepLink = message.getPushBundle().getString("deeplink");
        // A blank or missing deeplink extra skips straight to the general update event.
        if (Util.isNotBlank(deepLink)) {
            Nav nav = new Nav(Uri.parse(deepLink));
            if ("/messages".equals(nav.getPath())) {
                AttendeeMessagingApi.getInstance().syncDirectMessages(context);
                // The early return means a "/messages" push posts no PushUpdateEvent, while every
                // other push, including other deep links, does.
                return;
            }
        }

        EventHub.BusProvider.post(new PushUpdateEvent());
    }

    /**
     * Handles deep links.
     *
     * @param context The application context.
     * @param message The message notification.
     * @return <code>true</code> if processes a deep link, <code>false</code>
     * otherwise.
     */
    private boolean handleDeepLink(Context context, com.urbanairship.AirshipReceiver.NotificationInfo message) {

        Bundle extras = message.getMessage().getPushBundle();
        String deepLink = extras.getString("deeplink");
        if (Util.isNotBlank(deepLink)) {
            // The link passes through Nav before launch; a null result falls through to the action
            // check instead of launching.
            Uri uri = new Nav(Uri.parse(deepLink)).toUri();
            if (uri != null) {
                Intent launchIntent = new Intent(context, Loader.getMainActivityClass());

                // The main activity is targeted explicitly and gets the link as view data;
                // NEW_TASK lets the receiver's context start it.
                launchIntent.setAction(Intent.ACTION_VIEW);
                launchIntent.setData(uri);
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                context.startActivity(launchIntent);
                return true;
            }
        }

        // Also handled when the push carries an inbox or deep link action
        Set<String> actionKeySet = message.getMessage().getActions().keySet();
        // For example, a push with no deeplink extra but a "^d" action returns true without
        // launching anything here.
        return actionKeySet.contains("open_mc_action") ||
                actionKeySet.contains("^mc") ||
                actionKeySet.contains("deep_link_action") ||
                actionKeySet.contains("^d");
    }

    // Overrides

    @Override
    protected boolean onNotificationOpened(Context context, com.urbanairship.AirshipReceiver.NotificationInfo message, com.urbanairship.AirshipReceiver.ActionButtonInfo actionButtonInfo) {
        // Button taps are only logged; returning false reports the open as not handled here.
        Logger.info("UAIntentReceiver", "onNotificationOpened: " + message.getMessage().getAlert());

        return false;
    }

    @Override
    protected void onNotificationDismissed(Context context, com.urbanairship.AirshipReceiver.NotificationInfo message) {
        super.onNotificationDismissed(context, message);
        Logger.info("UAIntentReceiver", "onNotificationDismissed: " + message.getMessage().getAlert());
    }

    @Override
    protected void onPushReceived(Context context, PushMessage message, boolean notificationPosted) {
        super.onPushReceived(context, message, notificationPosted);
        Logger.info("UAIntentReceiver", "onPushReceived: " + message.getSendId() + " - " + message.getTitle());
        // The library callback runs first, then the push is routed.
        handlePush(context, message);
    }

    @Override
    protected boolean onNotificationOpened(Context context, com.urbanairship.AirshipReceiver.NotificationInfo message) {
        Logger.info("UAIntentReceiver", "onNotificationOpened: " + message.getMessage().getAlert());

        // The handleDeepLink result is what this callback reports as handled.
        return handleDeepLink(context, message);
    }


    @Override
    protected void onChannelRegistrationFailed(Context context) {
        Logger.warn("UAIntentReceiver", "Registration failed");
    }

    @Override
    protected void onChannelUpdated(Context context, String channelId) {
        super.onChannelUpdated(context, channelId);
        Logger.info("UAIntentReceiver", "Channel updated. Channel Id: " + channelId);
    }

    @Override
    protected void onChannelCreated(Context context, String channelId) {
        super.onChannelCreated(context, channelId);
        Logger.info("UAIntentReceiver", "Channel created. Channel Id: " + channelId);
    }

    @Override
    protected void onNotificationPosted(Context context, com.urbanairship.AirshipReceiver.NotificationInfo message) {
        super.onNotificationPosted(context, message);
        Logger.info("UAIntentReceiver", "onNotificationPosted: " + message.getMessage().getAlert());
    }
}
