package com.pritelor.analytics.events;

/**
 * A structured event (a versioned name and a property map) logged through a {@link Tracker}.
 */
public interface Section extends Event {
}
