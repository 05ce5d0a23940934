package com.pritelor.multievent.query;

import a.a.h_2;
import a.a.z;

import com.pritelor.multievent.provider.EventItem;

/**
 * Defines the contract to access recent events.
 */
public interface UpcomingEventQueryContract {
    z<Boolean> hasEvents();
    /**
     * Always ordered by most recent access.
     */
    h_2<EventItem> getUpcomingEvents();
    h_2<a.a.d.b_2<SortKey, EventItem>>
        getUpcomingWithSort(EventSort request);
}
