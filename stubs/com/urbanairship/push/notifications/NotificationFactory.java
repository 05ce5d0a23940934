/*
 * Stand-in for the Urban Airship SDK (com.urbanairship:urbanairship-sdk), which is not served here.
 * Push service stand-in: it does no real work (no network, no push), it only lets the app code run.
 * Only the members the app calls are present.
 */
package com.urbanairship.push.notifications;

import android.content.Context;

/**
 * Builds the notifications of pushes.
 */
public class NotificationFactory {
    private final Context context;

    /**
     * This stub builds no notifications, unlike the SDK's factory.
     */
    public NotificationFactory(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
