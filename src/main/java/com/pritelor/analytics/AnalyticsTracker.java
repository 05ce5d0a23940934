/*
 * Single-method receiver that every tracked event is handed to.
 */
package com.pritelor.analytics;

import com.pritelor.analytics.events.Event;

/**
 * Receives the analytics events.
 */
public interface AnalyticsTracker {

    void track(Event event);
}
