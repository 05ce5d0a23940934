/*
 * Orders ZonedDateTime values with null ahead of every non-null value. When sorting by date,
 * entries without a date end up at the front.
 */
package com.pritelor.multievent.query.sorting;

import org.threeten.bp.ZonedDateTime;

import java.util.Comparator;

/**
 * Compares date-times; a missing (null) date-time sorts first.
 */
public class NullSafeDateTimeComparator implements Comparator<ZonedDateTime> {

    public int compareDateTimes(ZonedDateTime d1, ZonedDateTime d2) {
        if (d1 == null && d2 == null) {
            return 0;
        } else if (d1 == null) {
            return -1;
        } else if (d2 == null) {
            return 1;
        } else {
            // When both are present, ZonedDateTime.compareTo orders by instant first, then by
            // local date-time and zone, so equal instants in different zones do not compare as 0.
            return d1.compareTo(d2);
        }
    }

    @Override
    public int compare(ZonedDateTime d1, ZonedDateTime d2) {
        return compareDateTimes(d1, d2);
    }
}
