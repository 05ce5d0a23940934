/*
 * Answers event queries from the component's event store. For sorted views it orders the whole
 * stream with the component's comparator provider and then splits it into groups with its sort
 * strategy factory, so one EventSort picks both order and grouping.
 */
package com.pritelor.multievent.query;

import io.reactivex.Flowable;
import io.reactivex.Maybe;
import io.reactivex.Single;

import android.text.TextUtils;

import com.pritelor.multievent.MultiEventComponentContract;
import com.pritelor.multievent.provider.EventItem;

/**
 * Provides access to event data.
 */
public class EventQueryRepository implements EventQueryContract {

    private final MultiEventComponentContract database;
    private final EventComparatorProvider sortFactory;


    /**
     * Constructor
     * @param database the database
     */
    public EventQueryRepository(MultiEventComponentContract database) {
        this.database = database;
        // Fetched once here and reused for every sorted query.
        this.sortFactory = this.database.getEventComparatorProvider();
    }
    private static boolean idEquals(final   String id, EventItem item) throws Exception
    {
        return id.equals(item.getId());
    }
    private static boolean idMatches(final String id, EventItem item) throws Exception
    {
        return id.equals(item.getId());
    }
    public Flowable<EventItem> getSortedEvents(EventSort sort) {
        // sorted() holds every event until the store's stream completes, then emits them in order.
        return getAllEvents().sorted(sortFactory.comparatorFor(sort));
    }
    @Override
    public Flowable<EventItem> searchByTitle(String searchText) {
        // Null counts as empty too. Otherwise the whole text must equal an event id exactly, case
        // included; it is not a substring search.
        if (TextUtils.isEmpty(searchText)) {
            // User has not entered any search text.
            return Flowable.empty();
        }
        else {
            // Keep only events whose id matches the text.
            return database.getEventStore().observeAllEvents()
                .filter((EventItem i) -> idMatches(searchText, i));
        }
    }
    @Override
    public Single<Boolean> hasEvents()
    {
        return database.getEventStore().observeSyncStatus();
    }
    @Override
    public Flowable<EventItem> getAllEvents() {
        return database.getEventStore().observeAllEvents();
    }
    @Override
    public Flowable<io.reactivex.flowables.GroupedFlowable<SortKey, EventItem>> getEventsWithSort(EventSort sort)
    {
        // E.g. type 0 sorts by start date-time and then splits into featured, current, upcoming
        // and past sections.
        return getSortedEvents(sort)
         .compose(this.database.getSortStrategyFactory().strategyFor(sort));
    }
    @Override
    public Maybe<EventItem> getEventsByTitle(String boothTitle) {
        // firstElement gives the first event whose id equals the argument, or completes empty when
        // none does.
        return database
            .getEventStore()
            .observeAllEvents()
            .filter((EventItem item) -> idEquals(boothTitle, item))
            .firstElement();
    }
}
