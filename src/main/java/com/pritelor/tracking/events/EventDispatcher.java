/*
 * A thin EventStream child whose dispatch only forwards the event and mapper to the inherited
 * publish. dispatch therefore behaves exactly like publish, with the parent set in the
 * constructor.
 */
package com.pritelor.tracking.events;

import com.pritelor.engine.stream.EventStream;

import kotlin.jvm.functions.Function1;

/**
 * The {@link com.pritelor.bus.EventBus} channel controllers dispatch tracking events on.
 */
public class EventDispatcher extends EventStream {

    public EventDispatcher(EventStream parent) {
        super(parent);
    }

    /**
     * Publishes what the mapper makes of the event.
     */
    public <E> void dispatch(E event, Function1<? super E, ?> mapper) {
        publish(event, mapper);
    }
}
