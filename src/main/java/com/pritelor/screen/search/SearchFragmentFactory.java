/*
 * Builds the fragment for a search navigation. It picks the library's legacy SearchFragment when
 * AppConfig enables legacy search and this package's tabbed SearchFragment otherwise, and in both
 * cases stores the Nav in the fragment's arguments.
 */
package com.pritelor.screen.search;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.pritelor.config.AppConfig;
import com.selbero.azimov.navigation.Nav;
import com.selbero.azimov.util.NavigationBundle;

public class SearchFragmentFactory implements Nav.FragmentFactory {
    
    @Override
    public Fragment createFragment(final Nav nav) {
        Fragment fragment;
        
        if (AppConfig.isSearchLegacyEnabled()) {
            fragment = new com.selbero.azimov.fragments.SearchFragment();
        } else {
            fragment = new SearchFragment();
        }
        
        var arguments = new Bundle();
        NavigationBundle.putNavigation(nav, arguments);
        
        fragment.setArguments(arguments);
        
        return fragment;
    }
    
}
