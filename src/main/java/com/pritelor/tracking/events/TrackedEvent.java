package com.pritelor.tracking.events;

import com.pritelor.analytics.events.Event;

/**
 * A structured event published on the {@link com.pritelor.bus.EventBus} channels.
 */
public interface TrackedEvent extends Event {
}
