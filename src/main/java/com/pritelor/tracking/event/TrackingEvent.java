package com.pritelor.tracking.event;

import com.pritelor.analytics.model.EventResult;
import com.pritelor.tracking.events.TrackedEvent;

/**
 * A structured event published on the {@link com.pritelor.bus.EventBus}'s publisher.
 */
public interface TrackingEvent extends TrackedEvent, EventResult {
}
