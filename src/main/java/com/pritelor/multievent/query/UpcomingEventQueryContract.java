/*
 * Declares queries over the recent-event list: a sync check, the plain list, and the list sorted
 * and split into SortKey groups for a given EventSort.
 */
package com.pritelor.multievent.query;

import io.reactivex.Flowable;
import io.reactivex.Single;

import com.pritelor.multievent.provider.EventItem;

/**
 * Defines the contract to access recent events.
 */
public interface UpcomingEventQueryContract {
    Single<Boolean> hasEvents();
    Flowable<EventItem> getUpcomingEvents();
    Flowable<io.reactivex.flowables.GroupedFlowable<SortKey, EventItem>>
        getUpcomingWithSort(EventSort request);
}
