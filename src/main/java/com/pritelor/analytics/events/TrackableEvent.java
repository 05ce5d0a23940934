package com.pritelor.analytics.events;

/**
 * An {@link Event} that can be handed to the analytics trackers.
 */
public interface TrackableEvent extends Event {
}
