package com.pritelor.multievent.query;

import a.a.h_2;
import a.a.l_2;

import com.pritelor.multievent.MultiEventStrings;
import com.pritelor.multievent.provider.EventItem;
import com.pritelor.multievent.query.sorting.NullSafeDateTimeComparator;
import com.pritelor.multievent.sorting.NullSafeStringComparator;
import com.selbero.azimov.util.Util;

import java.util.Comparator;

import org.e.a.q;
import org.e.a.t;

public class EventSortStrategyFactory implements SortStrategyFactoryContract {

    public interface LocationProvider {
        t invoke(q timeZone);
    }
    private final MultiEventStrings eventSource;
    private final LocationProvider locationProvider;

    /**
     * Constructor
     * @param eventSource the event source (for string localization)
     * @param locationProvider a method to provide date-time based on theEvents time zone.
     */

    public EventSortStrategyFactory(
        MultiEventStrings eventSource,
        LocationProvider locationProvider) {
        this.eventSource = eventSource;
        this.locationProvider = locationProvider;
    }
    
    private static int compareGroupKeys(
      a.a.d.b_2<SortKey, EventItem> groupA,
      a.a.d.b_2<SortKey, EventItem> groupB)
    {
        return groupA.p().compareKey(groupB.p());
    }

    private static int compareByStartDate(EventItem a, EventItem b)
    {
        final NullSafeDateTimeComparator comparator = new NullSafeDateTimeComparator();

        // The arguments are reversed, so a later start date sorts ahead of an earlier one.
        return comparator.compareDateTimes(b.getStartDateTime(), a.getStartDateTime());
    }

    private static int compareGroupNames(
      final NullSafeStringComparator comparator,
      a.a.d.b_2<SortKey, EventItem> a,
      a.a.d.b_2<SortKey, EventItem> b)
    {
        return comparator.compareStrings(a.p().getKey(), b.p().getKey());
    }

    private l_2<EventItem, a.a.d.b_2<SortKey, EventItem>> letterGrouping() {
        return this::applyLetterGrouping;
    }

    private static SortKey noGroupKey(EventItem item) throws Exception
    {
        return null;
    }

    private static SortKey sameGroupKey(SortKey key, EventItem ignored) throws Exception
    {
        return key;
    }

    private SortKey sectionKey(
        final SortKey featured, final SortKey past, final SortKey upcoming,
        final SortKey current, EventItem item) throws Exception
    {
        // Featured events skip the time check, so their start and end times are never read.
        if (item.isMagicLinkEnabled()) {
            return featured;
        }

        // "Now" is taken in the event's own time zone, so it is measured against times in that
        // same zone.
        final org.e.a.f timeNow = locationProvider.invoke(item.getTimeZone()).h();

        final org.e.a.f eventStart = item.getStartDateTime().h();
        final org.e.a.f eventEnd = item.getEndDateTime().h();

        // The end is tested before the start, so an event that has both ended and not yet started
        // falls in the past section. Anything not past or upcoming is current.
        return eventEnd.a(timeNow) < 0 ?
            past :
            eventStart.a(timeNow) > 0 ?
                upcoming :
                current;
    }

    private org.b.a_2 applySectionGrouping(final SortKey featured, final SortKey past,
        final SortKey upcoming, final SortKey current, h_2<EventItem> events) {

        return events
            .d((EventItem item) -> sectionKey(featured, past, upcoming, current, item))
            .b((a.a.d.b_2<SortKey, EventItem> group) -> groupMembers(past, group))
            .a((a, b) -> compareGroupKeys(a, b));
    }

    private static org.b.a_2 applyNoGrouping(h_2<EventItem> events) {
        return events
            .d(EventSortStrategyFactory::noGroupKey);
    }

    private static org.b.a_2<a.a.d.b_2<SortKey, EventItem>> groupMembers(
        SortKey pastKey,
        a.a.d.b_2<SortKey, EventItem> group) throws Exception
    {
        // Only the past section is re-sorted, newest start first. Every other group passes through
        // unchanged.
        if (group.p().equals(pastKey)) {
            return group
                .a((a, b) -> compareByStartDate(a, b))
                .e(EventSortStrategyFactory::identity)
                .d(item -> sameGroupKey(pastKey, item));
        }
        else {
            // Emit the group itself as a single item.
            return h_2.<a.a.d.b_2<SortKey, EventItem>>a(group);
        }
    }

    private a.a.e.g<EventItem, SortKey> letterKeyFunction()
    {
        // Titles that start with a non-letter all share the "#" group.
        final SortKey otherKey = new SortKey("#");

        return item -> letterKey(otherKey, item);
    }

    private static EventItem identity(EventItem item) throws Exception
    {
        return item;
    }

    private static SortKey letterKey(final SortKey otherKey, EventItem item) throws Exception
    {
        final String title = item.getTitle();

        // A blank or null title gets a null key rather than "#".
        if (Util.isNotBlank(title)) {
            final char ch = title.charAt(0);

            // Upper-casing the letter puts "a" and "A" in one group.
            return Character.isLetter(ch) ?
                new SortKey(String.valueOf(ch).toUpperCase()) :
                otherKey;
        }
        else {
            return null;
        }
    }
    private org.b.a_2 applyLetterGrouping(h_2 events) {
        return events
            .d(letterKeyFunction())
            .a(groupComparator());
    }

    /**
     * Letter groups are ordered by their key text, not by the SortKey order value, which is 0 for
     * every letter key.
     */
    private Comparator<a.a.d.b_2<SortKey, EventItem>> groupComparator()
    {
        final NullSafeStringComparator comparator = new NullSafeStringComparator();

        return (a, b) -> compareGroupNames(comparator, a, b);
    }
    private l_2<EventItem, a.a.d.b_2<SortKey, EventItem>> sectionGrouping() {
        // These order numbers fix the section order: featured 0, current 1, upcoming 2, past 3.
        // Groups sort by this number, not by the localized label.
        final SortKey featured = new SortKey(eventSource.getSectionFeatured(), 0);
        final SortKey current = new SortKey(eventSource.getSectionCurrent(), 1);
        final SortKey upcoming = new SortKey(eventSource.getSectionUpcoming(), 2);
        final SortKey past = new SortKey(eventSource.getSectionPast(), 3);

        return (events) -> applySectionGrouping(featured, past, upcoming, current, events);
    }
    /**
     * Returns a strategy that puts all events into one group with a null key.
     */
    private l_2<EventItem, a.a.d.b_2<SortKey, EventItem>> noGrouping() {
        return (events) -> applyNoGrouping(events);
    }
    @Override
    public l_2<EventItem, a.a.d.b_2<SortKey, EventItem>> strategyFor(EventSort request) {
        // Type 0 groups by section and type 2 by first letter. Every other type, including 1 and
        // 3, gives a single group with a null key.
        switch(request.getType())
        {
            case 0:
                return sectionGrouping();
            case 2:
                return letterGrouping();
            default:
                return noGrouping();
        }

    }
}
