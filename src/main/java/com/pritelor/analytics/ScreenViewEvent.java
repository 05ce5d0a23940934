/*
 * Category-only analytics event; its name and its single property are both the screen name.
 */
package com.pritelor.analytics;

import com.pritelor.analytics.events.AnalyticsEvent;

/**
 * A screen was shown; the category is the screen name.
 */
public class ScreenViewEvent extends AnalyticsEvent {

    public ScreenViewEvent(String screenName) {
        super(screenName);
    }
}
