/*
 * Builds the search screen as two child fragments: a search bar in the top frame and, below it,
 * either a tabbed pager with one results page per top filter or a single results list, as the app
 * config chooses. Both are added in one child transaction in onViewCreated. The isAdded guard
 * stops a recreated view from adding the search bar and results a second time. Each tab page is a
 * SearchResultsFragment for one filter position.
 */
package com.selbero.azimov.fragments;


import com.selbero.azimov.R;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pritelor.config.AppConfig;
import com.pritelor.config.LocalizedStrings;
import com.selbero.azimov.data.TopFilter;

public class SearchFragment extends BaseFragment {

    private SearchBarFragment searchBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_search, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The search bar is created once per fragment instance, with the localized placeholder as
        // its hint.
        searchBar = SearchBarFragment.newInstance(LocalizedStrings.getSearchPlaceholder());
        searchBar.setArguments(getArguments());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // no menu
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // we need to attach the frames
        if (!searchBar.isAdded()) {
            // attach the search bar first
            androidx.fragment.app.FragmentTransaction ft = getChildFragmentManager()
                    .beginTransaction();
            ft.add(R.id.frame_top, searchBar);

            // figure out if we need to attach the search pager with the tabs
            if (AppConfig.isEnableSearchTopfilters()) {
                final TabPagerFragment src = new SearchTabsFragment();
                final Bundle args = new Bundle();
                // The tab names go under "KEY_ARRAY_NAMES", which TabsAdapter reads; the number of
                // tabs equals the array length.
                args.putStringArray("KEY_ARRAY_NAMES",
                        TopFilter.getNamesSorted(true));
                src.setArguments(args);
                ft.add(R.id.frame_layout, src);
            }
            else {
                // otherwise simply attach the results fragment
                ft.add(R.id.frame_layout, new SearchResultsFragment());
            }

            // commit them
            ft.commit();
        }
    }

    public static class SearchTabsFragment extends TabPagerFragment {

        @Override
        protected androidx.viewpager.widget.PagerAdapter createAdapter() {
            // Pages are managed by this tab fragment's child manager, so they belong to it and not
            // to the activity.
            return new TabsAdapter(getChildFragmentManager(), getArguments());
        }

        class TabsAdapter extends androidx.fragment.app.FragmentPagerAdapter {

            private String[] names;

            TabsAdapter(androidx.fragment.app.FragmentManager fm,
                    Bundle args) {
                super(fm);
                names = args.getStringArray("KEY_ARRAY_NAMES");
            }

            @Override
            public androidx.fragment.app.Fragment getItem(int position) {
                // get the id (for the first page just pass -1)
                long id = position == 0 ? -1 : position;
                return SearchResultsFragment.newInstance(id);
            }

            @Override
            public int getCount() {
                return names.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return names[position];
            }
        }

    }
}
