/*
 * Tab pager whose tabs come from a parcelable list in the arguments. The NONE tab shows
 * MultiEventCatalogFragment, and every other sort type shows a LocationEventListFragment that gets
 * its sort ordinal through ARG_SORT. Each tab's title comes from its SortTab.
 */
package com.selbero.azimov.multievent;

import android.os.Bundle;

import androidx.viewpager.widget.PagerAdapter;

import com.selbero.azimov.fragments.TabPagerFragment;

import java.util.ArrayList;
import java.util.List;

public class TabbedEventsFragment extends TabPagerFragment {

    private static class TabPagerAdapter extends androidx.fragment.app.FragmentStatePagerAdapter {

        private List<SortTab> tabs;

        private TabPagerAdapter(List<SortTab> tabs,
                                androidx.fragment.app.FragmentManager fragmentManager) {
            super(fragmentManager);
            this.tabs = tabs;
        }

        /**
         * The pager adapter calls getItem to create a page, so each call builds a new fragment.
         */
        private androidx.fragment.app.Fragment createFragment(SortTab tab) {

            final androidx.fragment.app.Fragment fragment;
            if(tab.getType() == SortTab.SortType.NONE) {
                fragment = new MultiEventCatalogFragment();
            } else {
                fragment = new LocationEventListFragment();
                final Bundle args = new Bundle();
                args.putInt("ARG_SORT", tab.getType().ordinal());
                fragment.setArguments(args);
            }
            return fragment;
        }

        @Override
        public androidx.fragment.app.Fragment getItem(int i) {
            return createFragment(tabs.get(i));
        }

        @Override
        public int getCount() {
            return tabs.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabs.get(position).getTitle();
        }
    }

    public static TabbedEventsFragment newInstance(ArrayList<SortTab> tabs,
                                                   int selectedTabPosition) {
        final TabbedEventsFragment fragment = new TabbedEventsFragment();
        final Bundle args = new Bundle();
        args.putParcelableArrayList("BUNDLE_TAB_CONFIG", tabs);
        // Stored under KEY_SELECTED_TAB_POSITION; this class does not read it.
        args.putInt("KEY_SELECTED_TAB_POSITION", selectedTabPosition);
        fragment.setArguments(args);
        return fragment;
    }

    private List<SortTab> tabs;

    private List<SortTab> getTabs() {
        // Read from the arguments once and cached, so the fragment must be made with newInstance
        // or getArguments is null.
        if (tabs == null) {
            tabs = getArguments().getParcelableArrayList("BUNDLE_TAB_CONFIG");
        }
        return tabs;
    }

    @Override
    protected PagerAdapter createAdapter() {
        // The pages are managed by getFragmentManager, the manager this fragment belongs to.
        return new TabPagerAdapter(getTabs(), getFragmentManager());
    }


}
