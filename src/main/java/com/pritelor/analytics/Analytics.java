/*
 * Declares the analytics contract the app calls: three equivalent ways to track an event, an
 * on/off switch, and hooks for logout, login and data reset that the implementation maps onto its
 * kept events and stored settings.
 */
package com.pritelor.analytics;

import com.pritelor.analytics.events.Event;

/**
 * The app's analytics: events tracked here reach every registered tracker while analytics is
 * enabled.
 */
public interface Analytics extends AnalyticsTracker {

    /**
     * Same as {@link #track(Event)}.
     */
    void trackEvent(Event event);

    /**
     * Same as {@link #track(Event)}.
     */
    void logEvent(Event event);

    boolean isEnabled();

    void enable();

    void disable();

    /**
     * Forgets the events kept for the current user (on logout).
     */
    void clear();

    /**
     * Reads the analytics settings again (after login).
     */
    void refresh();

    /**
     * Forgets the kept events and turns analytics back on (when the app's data is reset).
     */
    void reset();
}
