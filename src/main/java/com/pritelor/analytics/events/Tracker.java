/*
 * Publishing contract that the bus implements: track always maps the event first, while log can
 * pass a Section through unchanged.
 */
package com.pritelor.analytics.events;

import kotlin.jvm.functions.Function1;

/**
 * Tracks structured events on the {@link com.pritelor.bus.EventBus}.
 */
public interface Tracker {

    /**
     * Tracks what the mapper makes of the event.
     */
    <E> void track(E event, Function1<? super E, ?> mapper);

    /**
     * Logs the event, or what the mapper makes of it when one is given (may be null).
     */
    void log(Section event, Function1<? super Section, ?> mapper);

    /**
     * Logs the event as it is.
     */
    default void log(Section event) {
        // Passes a null mapper, which asks for the event to be logged as given.
        log(event, null);
    }
}
