package com.pritelor.screen.search.factory;

import com.selbero.azimov.navigation.Nav;

/**
 * Makes the fragment of a navigation (null when it has none).
 */
public interface FragmentFactory extends Nav.FragmentFactory {
}
