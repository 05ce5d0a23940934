/*
 * Gives a day pager everything it needs from its hosting screen through getters, so the pager
 * builds its tabs, pages, month title and filter strip without knowing the concrete screen;
 * invalidateMenu is its one call back into the host.
 */
package com.selbero.azimov.ui;

import android.app.Activity;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.selbero.azimov.view.FilterTabStrip;

/**
 * The screen that hosts a day pager (SchedulePagerFragment for DayPagerBase / EventDayPager): its
 * activity and loaders, the tabs and pager the days go into, the month title and the filter strip.
 */
public interface FilterTabHost {

    Activity getActivity();

    /** The loader manager the day pages load through. */
    LoaderManager getLoaderManager();

    FilterTabStrip getFilterTabStrip();

    TabLayout getTabLayout();

    ViewPager getViewPager();

    /** The text view that shows the month of the selected day. */
    TextView getMonthText();

    /** The filters changed: rebuild the options menu. */
    void invalidateMenu();

    /** Whether the month title is shown in upper case. */
    boolean isUppercase();
}
