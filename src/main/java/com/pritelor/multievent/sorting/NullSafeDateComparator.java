package com.pritelor.multievent.sorting;

import java.util.Comparator;
import java.util.Date;

/**
 * Orders null dates before any non-null date; two nulls tie, other pairs use natural date order.
 */
public class NullSafeDateComparator implements Comparator<Date> {
    public int compareDates(Date d1, Date d2) {
        if (d1 == null && d2 == null) {
            return 0;
        } else if (d1 == null) {
            return -1;
        } else if (d2 == null) {
            return 1;
        } else {
            return d1.compareTo(d2);
        }
    }

    @Override
    public int compare(Date d1, Date d2) {
        return compareDates(d1, d2);
    }
}
