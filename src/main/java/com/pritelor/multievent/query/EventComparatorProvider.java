package com.pritelor.multievent.query;

import com.pritelor.multievent.provider.EventItem;

import java.util.Comparator;

/**
 * Implemented by a source that can generate event comparators.
 */
public interface EventComparatorProvider {
    /**
     * The comparator returned depends only on the request's type, plus its distances for type 1.
     */
    Comparator<EventItem> comparatorFor(EventSort request);
}
