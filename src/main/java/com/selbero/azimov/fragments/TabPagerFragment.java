package com.selbero.azimov.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.selbero.azimov.R;
import com.selbero.azimov.navigation.Nav;
import com.selbero.azimov.util.TabStripStyler;
import com.selbero.azimov.view.PagerSlidingTabStrip;

public abstract class TabPagerFragment extends BaseFragment implements ViewPager.OnPageChangeListener {

    /**
     * View pager
     */
    protected ViewPager pagerTag;

    /**
     * Holds the tab adapter
     */
    protected PagerAdapter adapter;

    /**
     * Holds the PagerSlidingTabStrip
     */
    protected PagerSlidingTabStrip tabStrip;

    /**
     * Generate the fragment tag
     * @param viewId view id of Fragments container (ViewPager)
     * @param index Fragment index
     * @return The tag for the fragment
     */
    public static String fragmentTag(int viewId, int index) {
        // Matches the tag format FragmentPagerAdapter gives its pages, so a page can be looked up
        // by tag when the adapter is not instantiated directly.
        return "android:switcher:" + viewId + ":" + index;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so layout params from the container are not applied to the
        // root.
        return inflater.inflate(R.layout.fragment_tabstrip_pager, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setupViews(view);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Sets up the view pager and the tab strip
     */
    protected void setupViews(View view) {
        // The adapter is created before the pager is found, so subclasses must not rely on
        // pagerTag inside createAdapter.
        adapter = createAdapter();
        // Get view pager
        pagerTag = (ViewPager)view.findViewById(R.id.view_pager);
        
        // Set adapter to be the view pagers
        pagerTag.setAdapter(adapter);

        // Get tabs
        tabStrip = (PagerSlidingTabStrip)getView().findViewById(R.id.tabs);

        TabStripStyler.styleTabStrip(tabStrip);

        tabStrip.setViewPager(pagerTag);

        // Listen for page changes
        tabStrip.setOnPageChangeListener(this);

        // If we have a saved tab position reset it
        if (getArguments() != null && getArguments().containsKey("KEY_SELECTED_TAB_POSITION")) {
            // A tab position saved in the arguments is applied first; a navigation tab index of 0
            // or more then overrides it.
            int tabPosition = getArguments().getInt("KEY_SELECTED_TAB_POSITION", 0);
            pagerTag.setCurrentItem(tabPosition);
        }

        Nav navigation = getNavigation();
        if(navigation != null) {
            int tabPosition = navigation.getSelectedTab();
            // A negative index means no tab was requested, so the pager keeps its current page.
            if (tabPosition > -1) {
                pagerTag.setCurrentItem(tabPosition);
            }
        }

        // Hide the tabs when there is only one page
        tabStrip.setVisibility(adapter.getCount() > 1 ? View.VISIBLE : View.GONE);

        tabStrip.setShouldExpand(true);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
    }

    /**
     * Gets the currently viewed Fragment
     */
    public androidx.fragment.app.Fragment getCurrentFragment() {
        return getFragment(pagerTag.getCurrentItem());
    }

    /**
     * Creates the adapter for this fragment
     * @return The adapter
     */
    protected abstract PagerAdapter createAdapter();

    /**
     * Look up a fragment by position
     */
    public androidx.fragment.app.Fragment getFragment(int i) {

        if(adapter instanceof androidx.fragment.app.FragmentStatePagerAdapter) {
            // Asking the adapter to instantiate returns the existing page if it already exists, so
            // this does not create duplicates.
            return (androidx.fragment.app.Fragment)adapter.instantiateItem(pagerTag, i);
        }
        else {
            // Otherwise the page is found by its generated tag in the child fragment manager.
            return getChildFragmentManager().findFragmentByTag(fragmentTag(pagerTag.getId(), i));
        }
    }
}
