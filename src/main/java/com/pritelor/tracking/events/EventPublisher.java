/*
 * Adds nothing to EventStream; its type marks the channel, and the parent is passed on unchanged.
 */
package com.pritelor.tracking.events;

import com.pritelor.engine.stream.EventStream;

/**
 * The {@link com.pritelor.bus.EventBus} channel screens publish tracking events on.
 */
public class EventPublisher extends EventStream {

    public EventPublisher(EventStream parent) {
        super(parent);
    }
}
