/*
 * Shows tabbed child fragments in a ViewPager with a sliding tab strip. onCreate builds a
 * GenericTabsController from this fragment's navigation item. onViewCreated wires the adapter,
 * pager and strip together and hands them to that controller to fill, so onCreate must have run
 * first. Screen mode changes are forwarded to every child fragment that implements
 * ScreenModeListener, while hasActiveListeners asks only the current page. Selecting a page logs a
 * page-view event on a secondary thread pool.
 */
package com.selbero.azimov.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.pritelor.analytics.PageViewEvent;
import com.pritelor.core.app.ProductBase;
import com.selbero.azimov.R;
import com.selbero.azimov.adapter.TabPagerAdapter;
import com.selbero.azimov.screen.ScreenMode;
import com.selbero.azimov.interfaces.ScreenModeListener;
import com.selbero.azimov.menu.GenericTabsController;
import com.selbero.azimov.navigation.Nav;
import com.selbero.azimov.services.ThreadPools;
import com.selbero.azimov.util.TabStripStyler;
import com.selbero.azimov.view.PagerSlidingTabStrip;

import java.util.List;

/**
 * A fragment showing tabs in a view pager
 */
public class GenericTabsFragment extends BaseFragment implements ViewPager.OnPageChangeListener {

    // Pager adapter used by viewpager
    private TabPagerAdapter pagerAdapter;

    // The view pager
    private ViewPager viewPager;

    // The tab strip
    private PagerSlidingTabStrip tabStrip;

    // The tab helper
    private GenericTabsController tabHelper;

    @Override
    public View onCreateView(
        LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_generic_tabs, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        viewPager = (ViewPager) view.findViewById(R.id.vp_fragment_viewpager);
        tabStrip = (PagerSlidingTabStrip) view.findViewById(R.id.pts_fragment_tab_strip);

        // Uses the child fragment manager, so the pages belong to this fragment rather than to the
        // activity.
        pagerAdapter = new TabPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // Registers this fragment so that onPageSelected can log analytics for each newly selected
        // page.
        viewPager.addOnPageChangeListener(this);
        tabStrip.setViewPager(viewPager);
        tabStrip.setShouldExpand(true);

        TabStripStyler.styleTabStrip(tabStrip);

        // Relies on tabHelper having been created in onCreate.
        tabHelper.setupTabs(pagerAdapter, viewPager, tabStrip);
    }

    /**
     * Pass the screen mode on to the child fragments
     */
    @Override
    public void setScreenMode(ScreenMode mode) {
        super.setScreenMode(mode);
        // Includes every attached child fragment, not just the visible page; getFragments is
        // null-checked before iterating.
        List<androidx.fragment.app.Fragment> l = getChildFragmentManager().getFragments();
        if (l != null) {
            for (androidx.fragment.app.Fragment r : l) {
                if (r instanceof ScreenModeListener) {
                    ((ScreenModeListener) r).setScreenMode(mode);
                }
            }
        }
    }

    // Report the active listener state of the current child fragment
    @Override
    public boolean hasActiveListeners() {
        // Needs pagerAdapter, which is set in onViewCreated.
        androidx.fragment.app.Fragment fragment = pagerAdapter.getCurrentFragment();
        // Falls back to the base answer when there is no current page or it does not implement
        // ScreenModeListener.
        if (fragment != null && (fragment instanceof ScreenModeListener)) {
            return ((ScreenModeListener) fragment).hasActiveListeners();
        }
        return super.hasActiveListeners();
    }

    @Override
    public void onPageSelected(int position) {
        // A position without a Nav item logs nothing.
        final Nav nav = pagerAdapter.getFragmentItem(position);
        if (nav != null) {
            // Send analytics off the main thread
            ThreadPools.getSecondary().execute(new Runnable() {

                @Override
                public void run() {
                    // Runs on the secondary pool with the Nav captured as final for the runnable.
                    ProductBase.getInstance().getAnalytics().logEvent(new PageViewEvent(nav.getPageLabel()));
                }

            });
        }
    }

    /**
     * Required by OnPageChangeListener; scroll progress is ignored.
     */
    @Override
    public void onPageScrolled(
        int position, float positionOffset, int positionOffsetPixels) {}

    /**
     * Scroll state changes are ignored as well.
     */
    @Override
    public void onPageScrollStateChanged(int state) {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Enables this fragment's options menu callbacks.
        setHasOptionsMenu(true);

        // The controller is built from this fragment's own navigation item.
        tabHelper = new GenericTabsController(this.getNavigation());
    }
}
