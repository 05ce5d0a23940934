/*
 * Push component set for Urban Airship whose strings, settings and inbox are each built lazily on
 * first access and then reused. The settings are built from the strings, so the first getStore
 * also creates the strings. start forces the settings into existence by calling refresh on them.
 */
package com.pritelor.push.urbanairship;

import kotlin.Lazy;
import kotlin.LazyKt;

import com.pritelor.push.PushComponents;
import com.pritelor.push.messages.PushInbox;
import com.pritelor.push.preferences.PushPreferences;
import com.pritelor.push.strings.RichPushStringProvider;
import com.pritelor.push.urbanairship.settings.UrbanAirshipPushSettings;

/**
 * Urban Airship push components.
 *
 */
public class PushModule implements PushComponents {

    @Override
    public RichPushStringProvider getStrings() {
        return (RichPushStringProvider) config.getValue();
    }

    @Override
    public PushPreferences getStore() {
        return (PushPreferences) service.getValue();
    }

    @Override
    public PushInbox getNotifications() {
        return (PushInbox) inbox.getValue();
    }

    @Override
    public void start() {
        getStore().refresh();
    }

    /** Urban Airship configuration. */
    private final Lazy config = LazyKt.lazy(ConfigFactory.instance);

    /** Urban Airship push settings. */
    private final Lazy service;

    /** Notification inbox. */
    private final Lazy inbox;

    public PushModule() {
        super();
        // The lambda only runs on the first getStore, after the config field above is already
        // initialized.
        service = LazyKt.lazy((kotlin.jvm.functions.Function0) () -> new UrbanAirshipPushSettings(getStrings()));
        inbox = LazyKt.lazy(InboxFactory.instance);
    }
}
