/*
 * Stand-in for com.indicator.PageIndicator (the ViewPagerIndicator-style page indicator interface,
 * not served here): an indicator that follows a ViewPager's pages. Only the members the app's
 * DotIndicatorView implements.
 */
package com.indicator;

import androidx.viewpager.widget.ViewPager;

public interface PageIndicator extends ViewPager.OnPageChangeListener {

    /**
     * Binds the indicator to the pager.
     */
    void setViewPager(ViewPager viewPager);

    /**
     * Moves the pager and the indicator to the page.
     */
    void setCurrentItem(int item);

    /**
     * The listener the indicator passes the pager's page events on to.
     */
    void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);
}
