package com.pritelor.multievent.query;

import a.a.l_2;

import com.pritelor.multievent.provider.EventItem;

/**
 * Defines a contract to produce grouping strategies for sorting events.
 */
public interface SortStrategyFactoryContract {
    /**
     * Returns a transformer that turns a stream of events into groups keyed by SortKey.
     */
    l_2<EventItem, a.a.d.b_2<SortKey, EventItem>>
        strategyFor(EventSort request);
}
