package com.pritelor.multievent.provider;

import a.a.h_2;
import a.a.z;

/**
 * Reactive access to the catalog. The event streams are finite and complete after the last stored
 * event.
 */
public interface EventStore
{
    /**
     * Emits whether a catalog sync succeeded.
     */
    z<Boolean> observeSyncStatus();

    h_2<EventItem> observeAllEvents();

    h_2<EventItem> observeRecentEvents();
}
