/*
 * EventStream whose dispatch is the mapping publish under another name, so each mapped event
 * reaches this sink's listeners and then the parent.
 */
package com.pritelor.events.sink;

import com.pritelor.engine.stream.EventStream;

import kotlin.jvm.functions.Function1;

/**
 * The {@link com.pritelor.bus.EventBus} channel views drop their tracking events into.
 */
public class EventSink extends EventStream {

    public EventSink(EventStream parent) {
        super(parent);
    }

    /**
     * Publishes what the mapper makes of the event.
     */
    public <E> void dispatch(E event, Function1<? super E, ?> mapper) {
        publish(event, mapper);
    }
}
