/*
 * Event contract whose paired getters default to each other, so an implementer overrides one name
 * getter and one map getter and the other names answer from those.
 */
package com.pritelor.analytics.events;

import java.util.Map;

/**
 * Something the app tracks for analytics: a named event with its properties.
 *
 * <p>Event classes name these members in several ways (getName or getEventName, getProperties,
 * getParameters or getAttributes); each implements one of each pair and the other names
 * answer from it.
 */
public interface Event {

    /**
     * @return the event name.
     */
    default String getName() {
        // getName and getEventName call each other, so one of them must be overridden or the call
        // never returns.
        return getEventName();
    }

    /**
     * @return the event name.
     */
    default String getEventName() {
        return getName();
    }

    /**
     * @return the event's properties.
     */
    default Map<String, ?> getProperties() {
        // The three map getters form a single cycle (properties, parameters, attributes, then back
        // to properties), so at least one must be overridden.
        return getParameters();
    }

    /**
     * @return the event's properties.
     */
    default Map<String, ?> getParameters() {
        return getAttributes();
    }

    /**
     * @return the event's properties.
     */
    default Map<String, ?> getAttributes() {
        return getProperties();
    }
}
