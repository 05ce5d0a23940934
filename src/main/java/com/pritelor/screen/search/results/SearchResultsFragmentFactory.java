/*
 * Builds a new SearchResultsFragment on every call and stores the navigation in its arguments
 * bundle through NavigationBundle.
 */
package com.pritelor.screen.search.results;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.selbero.azimov.fragments.SearchResultsFragment;
import com.selbero.azimov.navigation.Nav;
import com.selbero.azimov.util.NavigationBundle;

/**
 * Makes the search results screen of a "/search_results" navigation, with the navigation in its
 * arguments.
 */
public class SearchResultsFragmentFactory implements Nav.FragmentFactory {

    @Override
    public Fragment createFragment(Nav nav) {
        Fragment fragment = new SearchResultsFragment();
        Bundle arguments = new Bundle();
        NavigationBundle.putNavigation(nav, arguments);
        // Arguments are attached before the fragment is returned, so the navigation travels with
        // the fragment's arguments when it is recreated.
        fragment.setArguments(arguments);
        return fragment;
    }
}
