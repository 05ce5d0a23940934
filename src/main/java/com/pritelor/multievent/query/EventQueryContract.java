package com.pritelor.multievent.query;

import a.a.h_2;
import a.a.m_2;
import a.a.z;

import com.pritelor.multievent.provider.EventItem;

/**
 * Supplies the repository interface needed to query events.
 */
public interface EventQueryContract {
    /**
     * Empty text gives a result without a store lookup.
     */
    h_2<EventItem> searchByTitle(String searchText);
    z<Boolean> hasEvents();
    h_2<EventItem> getAllEvents();
    h_2<a.a.d.b_2<SortKey, EventItem>>
        getEventsWithSort(EventSort request);
    /**
     * Compares the argument to each event's id, not its title.
     */
    m_2<EventItem> getEventsByTitle(String boothTitle);
}
