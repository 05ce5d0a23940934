/*
 * Exposes a one-shot Boolean sync result and streams of all events and of recent events.
 */
package com.pritelor.multievent.provider;

import io.reactivex.Flowable;
import io.reactivex.Single;

public interface EventStore
{
    Single<Boolean> observeSyncStatus();

    Flowable<EventItem> observeAllEvents();

    Flowable<EventItem> observeRecentEvents();
}
