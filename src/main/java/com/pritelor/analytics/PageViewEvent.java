/*
 * Screen-view event whose only set field is the page name, used as category.
 */
package com.pritelor.analytics;

/**
 * A page (tab) of a screen was shown; the category is the page name.
 */
public class PageViewEvent extends ScreenViewEvent {

    public PageViewEvent(String pageName) {
        super(pageName);
    }
}
