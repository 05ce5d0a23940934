/*
 * Declares the event queries offered as RxJava streams: a search and a lookup by string, a sync
 * check, the full list, and the list sorted and split into SortKey groups.
 */
package com.pritelor.multievent.query;

import io.reactivex.Flowable;
import io.reactivex.Maybe;
import io.reactivex.Single;

import com.pritelor.multievent.provider.EventItem;

/**
 * Supplies the repository interface needed to query events.
 */
public interface EventQueryContract {
    Flowable<EventItem> searchByTitle(String searchText);
    Single<Boolean> hasEvents();
    Flowable<EventItem> getAllEvents();
    Flowable<io.reactivex.flowables.GroupedFlowable<SortKey, EventItem>>
        getEventsWithSort(EventSort request);
    Maybe<EventItem> getEventsByTitle(String boothTitle);
}
