package com.pritelor.multievent.query;

import a.a.h_2;
import a.a.m_2;
import a.a.z;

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
        // The comparator provider is fetched once here and reused for every later query.
        this.sortFactory = this.database.getEventComparatorProvider();
    }
    private static boolean idEquals(final   String id, EventItem item) throws Exception
    {
        // Calls equals on the id, so a null id throws a NullPointerException.
        return id.equals(item.getId());
    }
    private static boolean idMatches(final String id, EventItem item) throws Exception
    {
        return id.equals(item.getId());
    }
    public h_2<EventItem> getSortedEvents(EventSort sort) {
        return getAllEvents().a(sortFactory.comparatorFor(sort));
    }
    @Override
    public h_2<EventItem> searchByTitle(String searchText) {
        // Null or empty text returns early without reading the event store.
        if (TextUtils.isEmpty(searchText)) {
            // User has not entered any search text.
            return h_2.b();
        }
        else {
            // Keep only events whose id matches the text.
            return database.getEventStore().observeAllEvents()
                .b((EventItem i) -> idMatches(searchText, i))
                .e()
                .b();
        }
    }
    @Override
    public z<Boolean> hasEvents()
    {
        return database.getEventStore().observeSyncStatus();
    }
    @Override
    public h_2<EventItem> getAllEvents() {
        return database.getEventStore().observeAllEvents();
    }
    @Override
    public h_2<a.a.d.b_2<SortKey, EventItem>> getEventsWithSort(EventSort sort)
    {
        // Events are sorted before they are grouped, so each group keeps the comparator's order
        // unless the strategy re-sorts it, as the past section does.
        return getSortedEvents(sort)
         .a(this.database.getSortStrategyFactory().strategyFor(sort));
    }
    @Override
    public m_2<EventItem> getEventsByTitle(String boothTitle) {
        return database
            .getEventStore()
            .observeAllEvents()
            .b((EventItem item) -> idEquals(boothTitle, item))
            .d();
    }
}
