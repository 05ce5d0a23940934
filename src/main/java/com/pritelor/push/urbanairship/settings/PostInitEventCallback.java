/*
 * Inbox listener that posts a new Placeholder event to the app bus on every inbox update;
 * UrbanAirshipPushSettings.refresh registers it.
 */
package com.pritelor.push.urbanairship.settings;

import com.urbanairship.richpush.RichPushInbox;
import com.selbero.azimov.data.bus.BusProvider;
import com.selbero.azimov.filter.Placeholder;

final class PostInitEventCallback implements RichPushInbox.Listener {
    @Override
    public final void onInboxUpdated() {
      BusProvider.post(new Placeholder());
    }

    public static final PostInitEventCallback INSTANCE = new PostInitEventCallback();
}
