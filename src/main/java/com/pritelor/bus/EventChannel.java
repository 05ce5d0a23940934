/*
 * post, submit, fetch and run each hand the event and its Kotlin Function1 mapper unchanged to the
 * inherited publish, so the four verbs behave the same. The bound ? super E lets a mapper written
 * for a supertype take any subtype's events.
 */
package com.pritelor.bus;

import com.pritelor.engine.stream.EventStream;

import kotlin.jvm.functions.Function1;

/**
 * A named channel of the {@link EventBus}. Callers use the verb that suits the channel; each one
 * publishes what the mapper makes of the event.
 */
public class EventChannel extends EventStream {

    public EventChannel(EventStream parent) {
        super(parent);
    }

    public <E> void post(E event, Function1<? super E, ?> mapper) {
        publish(event, mapper);
    }

    public <E> void submit(E event, Function1<? super E, ?> mapper) {
        publish(event, mapper);
    }

    public <E> void fetch(E event, Function1<? super E, ?> mapper) {
        publish(event, mapper);
    }

    public <E> void run(E event, Function1<? super E, ?> mapper) {
        publish(event, mapper);
    }
}
