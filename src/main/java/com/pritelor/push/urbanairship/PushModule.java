package com.pritelor.push.urbanairship;

import b.e_2;
import b.f_2;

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
        return (RichPushStringProvider) config.a();
    }

    @Override
    public PushPreferences getStore() {
        return (PushPreferences) service.a();
    }

    @Override
    public PushInbox getNotifications() {
        return (PushInbox) inbox.a();
    }

    @Override
    public void start() {
        getStore().refresh();
    }

    /** Urban Airship configuration. */
    private final e_2 config = f_2.a(ConfigFactory.instance);

    /** Urban Airship push settings. */
    private final e_2 service;

    /** Notification inbox. */
    private final e_2 inbox;

    public PushModule() {
        super();
        // Settings are lazy and read the strings component, so config is created first when
        // settings are accessed.
        service = f_2.a((b.f.a.a_2) () -> new UrbanAirshipPushSettings(getStrings()));
        inbox = f_2.a(InboxFactory.instance);
    }
}
