package com.pritelor.multievent.query;

import io.reactivex.FlowableTransformer;

import com.pritelor.multievent.provider.EventItem;

/**
 * Defines a contract to produce grouping strategies for sorting events.
 */
public interface SortStrategyFactoryContract {
    /**
     * Returns a transformer that turns a stream of events into groups keyed by SortKey.
     */
    FlowableTransformer<EventItem, io.reactivex.flowables.GroupedFlowable<SortKey, EventItem>>
        strategyFor(EventSort request);
}
