package com.pritelor.analytics.model;

import com.pritelor.analytics.events.Event;

/**
 * The event an {@link com.pritelor.bus.EventBus} channel delivers after its mapper ran.
 */
public interface EventResult extends Event {
}
