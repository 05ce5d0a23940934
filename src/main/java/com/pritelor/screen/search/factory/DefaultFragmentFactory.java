/*
 * Delegates entirely to the navigation object, so whatever Nav.createFragment returns, null
 * included, is passed straight back.
 */
package com.pritelor.screen.search.factory;

import androidx.fragment.app.Fragment;

import com.selbero.azimov.navigation.Nav;

/**
 * Makes the fragment the navigation's route gives.
 */
public class DefaultFragmentFactory implements FragmentFactory {

    @Override
    public Fragment createFragment(Nav nav) {
        return nav.createFragment();
    }
}
