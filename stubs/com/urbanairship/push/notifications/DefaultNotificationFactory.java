/*
 * Stand-in for the Urban Airship SDK (com.urbanairship:urbanairship-sdk), which is not served here.
 * Push service stand-in: it does no real work (no network, no push), it only lets the app code run.
 * Only the members the app calls are present.
 */
package com.urbanairship.push.notifications;

import android.content.Context;

/**
 * The default notification look: icons and channel.
 */
public class DefaultNotificationFactory extends NotificationFactory {
    /**
     * These values are stored and never read here, unlike the SDK, which builds notifications with
     * them.
     */
    private int smallIconId;
    private int largeIcon;
    private String notificationChannel;

    public DefaultNotificationFactory(Context context) {
        super(context);
    }

    public void setSmallIconId(int smallIconId) {
        this.smallIconId = smallIconId;
    }

    public void setLargeIcon(int largeIcon) {
        this.largeIcon = largeIcon;
    }

    public void setNotificationChannel(String channel) {
        this.notificationChannel = channel;
    }
}
