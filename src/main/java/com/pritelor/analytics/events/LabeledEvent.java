/*
 * Analytics event built from a category, action and label, with no value or attributes.
 */
package com.pritelor.analytics.events;

/**
 * An {@link AnalyticsEvent} with category, action and label.
 */
public class LabeledEvent extends AnalyticsEvent {

    public LabeledEvent(String category, String action, String label) {
        super(category, action, label);
    }
}
