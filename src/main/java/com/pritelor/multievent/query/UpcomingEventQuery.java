/*
 * Serves recently accessed events. It reads the store's recent events and keeps those accessed
 * after now minus the settings' recent limit. It then sorts them with the component's comparator
 * provider and, for grouped views, applies the component's sort strategy.
 */
package com.pritelor.multievent.query;

import io.reactivex.Flowable;
import io.reactivex.Single;

import com.pritelor.multievent.MultiEventComponentContract;
import com.pritelor.multievent.provider.EventItem;

import java.util.Calendar;
import java.util.Date;

/**
 * Provides access to upcoming event data.
 */
public class UpcomingEventQuery implements UpcomingEventQueryContract {

    private final MultiEventComponentContract database;
    private final SortStrategyFactoryContract locationSource;
    private final Calendar calendar;
    private final EventComparatorProvider sortFactory;

    /**
     * Constructor
     * @param database the database
     * @param calendar the calendar to use with time zone
     */
    public UpcomingEventQuery(MultiEventComponentContract database, Calendar calendar) {
        this.database = database;
        this.calendar = calendar;
        this.sortFactory = this.database.getEventComparatorProvider();
        this.locationSource = this.database.getSortStrategyFactory();
    }
    private static boolean isAccessedAfter(
        final Date upcomingCutoff, EventItem item) throws Exception
    {
        final Date atDate = item.getAccessTimestamp();

        // Events never accessed (null timestamp) are left out, and an access exactly at the cutoff
        // does not count.
        return atDate != null && atDate.after(upcomingCutoff);
    }
    public Flowable<EventItem> getUpcoming(EventSort sort) {

        final long upcomingTimeWindow = database.getSettings().getRecentLimitMillis();
        // E.g. a limit of 86,400,000 ms keeps only events accessed in the last 24 hours; the
        // cutoff is fixed when getUpcoming is called, not on subscribe.
        final long timestamp = System.currentTimeMillis() - upcomingTimeWindow;

        final Date upcomingCutoff = new Date(timestamp);

        return database
            .getEventStore()
            .observeRecentEvents()
            .filter((EventItem i) -> isAccessedAfter(upcomingCutoff, i))
            .sorted(sortFactory.comparatorFor(sort));
    }
    @Override
    public Single<Boolean> hasEvents()
    {
        return database.getEventStore().observeSyncStatus();
    }
    @Override
    public Flowable<EventItem> getUpcomingEvents() {

        // Upcoming events are always sorted by most recently viewed.
        return getUpcoming(new EventSort(3));
    }
    @Override
    public Flowable<io.reactivex.flowables.GroupedFlowable<SortKey, EventItem>> getUpcomingWithSort(EventSort sort)
    {
        // One sort type picks both comparator and grouping, e.g. 0 gives date sections and 2
        // letter groups.
        return getUpcoming(sort).compose(this.locationSource.strategyFor(sort));
    }
}
