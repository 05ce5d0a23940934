/*
 * Analytics that also lets trackers be registered to receive each event.
 */
package com.pritelor.analytics;

/**
 * {@link Analytics} that trackers can be added to.
 */
public interface AnalyticsTarget extends Analytics {

    void addTracker(AnalyticsTracker tracker);
}
