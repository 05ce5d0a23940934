/*
 * Screen-view event carrying only the screen name as its category.
 */
package com.pritelor.analytics;

/**
 * A screen was shown; the category is the screen name.
 */
public class ScreenEvent extends ScreenViewEvent {

    public ScreenEvent(String screenName) {
        super(screenName);
    }
}
