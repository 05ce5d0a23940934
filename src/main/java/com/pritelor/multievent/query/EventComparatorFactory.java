/*
 * Maps an EventSort type to a Comparator over events: 2 orders by title, 1 by distance, 3 by last
 * access time with the newest first, and any other type by start date-time. Each call builds a new
 * comparator around its own helper instance.
 */
package com.pritelor.multievent.query;

import com.pritelor.multievent.provider.EventItem;
import com.pritelor.multievent.sorting.DistanceComparator;
import com.pritelor.multievent.sorting.NullSafeDateComparator;
import com.pritelor.multievent.query.sorting.NullSafeDateTimeComparator;
import com.pritelor.multievent.sorting.NullSafeStringComparator;

import java.util.Comparator;
import java.util.Date;

/**
 * A factory for creating comparators to compare events.
 */
public class EventComparatorFactory implements EventComparatorProvider {
    private static int compareByTitle(
      final NullSafeStringComparator comparator,
      EventItem x, EventItem y)
    {
        return comparator.compareStrings(x.getTitle(), y.getTitle());
    }

    private static int compareByAccessTime(
      final NullSafeDateComparator comparator,
      EventItem x, EventItem y)
    {
        final Date a = x.getAccessTimestamp();
        final Date b = y.getAccessTimestamp();

        // Arguments are swapped (b, a) so later access times come first, e.g. an event viewed
        // today sorts ahead of one viewed yesterday.
        return comparator.compareDates(b, a);
    }

    private static int compareByStartTime(
      final NullSafeDateTimeComparator comparator,
      EventItem x, EventItem y)
    {
        return comparator.compareDateTimes(
            x.getStartDateTime(),
            y.getStartDateTime()
        );
    }

    private Comparator<EventItem> accessTimeComparator()
    {
        final NullSafeDateComparator comparator = new NullSafeDateComparator();

        return (x, y) -> compareByAccessTime(comparator, x, y);
    }
    private Comparator<EventItem> titleComparator()
    {
        final NullSafeStringComparator comparator = new NullSafeStringComparator();

        return (x, y) -> compareByTitle(comparator, x, y);
    }

    private Comparator<EventItem> distanceComparator(EventSort order) {

        // The type alone carries no reference or limit values; they come from DistanceEventSort's
        // fields, so a plain EventSort(1) ends in IllegalArgumentException.
        if (order instanceof DistanceEventSort) {
            final DistanceEventSort other = (DistanceEventSort) order;

            return new DistanceComparator(other.distance, other.maxDistance);
        }
        else {
            throw new IllegalArgumentException("DistanceComparator expects DistanceEventSort");
        }
    }
    private Comparator<EventItem> startTimeComparator() {
        final NullSafeDateTimeComparator comparator = new NullSafeDateTimeComparator();

        return (x, y) -> compareByStartTime(comparator, x, y);
    }
    @Override
    public Comparator<EventItem> comparatorFor(EventSort request) {
        // Type 0 and any unknown type share the start-time comparator.
        switch(request.getType()) {
            case 2:
                return titleComparator();

            case 1:
                return distanceComparator(request);

            case 3:
                return accessTimeComparator();

            default:
                return startTimeComparator();
        }
    }
}
