package com.selbero.azimov.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

import com.selbero.azimov.R;
import com.selbero.azimov.adapter.DayPagerAdapter;
import com.selbero.azimov.navigation.TabCategoryViewFactory;
import com.selbero.azimov.util.TabStripStyler;

/**
 * Implementation of the sliding tab strip view to use as a day filter.
 */
public class FilterTabStrip extends PagerSlidingTabStrip {

    // The introduced day adapter
    private DayPagerAdapter adapter;

    // The page that we are on
    private int currentPage = -1;

    // Listener to get notified about filter changes
    private FilterChangeListener filterChangeListener;

    /**
     * Register this listener to get notified about filter changes
     * 
     * @param filterChangeListener
     *            the listener
     */
    public void setOnFilterChangeListener(FilterChangeListener filterChangeListener) {
        this.filterChangeListener = filterChangeListener;
    }

    /**
     * Listens for filter changes
     * 
     */
    public static interface FilterChangeListener {
        /**
         * Callback when a tab is selected
         * 
         * @param daySerial
         *            the day serial
         * @param dayIndex
         *            the index of this day
         */
        void onFilterChanged(long daySerial, int dayIndex);
    }

    /**
     * Constructor
     * 
     * @param context
     */
    public FilterTabStrip(Context context) {
        super(context);
        setupTabs();
    }

    /**
     * Constructor
     * 
     * @param context
     * @param attrs
     */
    public FilterTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupTabs();
    }

    /**
     * Constructor
     * 
     * @param context
     * @param attrs
     * @param defStyle
     */
    public FilterTabStrip(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupTabs();
    }

    /**
     * Setup filter tabs
     * 
     */
    private void setupTabs() {

        // Style the tab strip with the base styling
        TabStripStyler.styleTabStrip(this);

        // Set the minimum size for this tab strip
        setMinimumHeight(42);

        // Set the tab view factory to show for each item
        setViewCreator(new TabCategoryViewFactory());

        // No tab padding
        setTabPaddingLeftRight(0);

        // No indicator
        setIndicatorHeight(0);

        // Set selector background
        setTabBackground(R.drawable.bg_selector_tabs);

        // Setup adapter
        ViewPager pager = new ViewPager(getContext());
        adapter = new DayPagerAdapter();
        pager.setAdapter(adapter);
        setViewPager(pager);
        setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Not needed
            }

            // Page selected
            @Override
            public void onPageSelected(int position) {
                long id = adapter.getDayId(position);
                // The listener is notified on every selection, even when the page is unchanged.
                if (filterChangeListener != null) {
                    filterChangeListener.onFilterChanged(id, position);
                }
                // The pager is moved and the days refreshed only when the page really changes.
                if (position != currentPage) {
                    currentPage = position;
                    viewPager.setCurrentItem(position);
                    adapter.refreshDays();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Not needed
            }
        });

        setFillViewport(true);
        setShouldExpand(true);
    }

    public void setCurrentItem(int page) {
        viewPager.setCurrentItem(page);
    }

}
