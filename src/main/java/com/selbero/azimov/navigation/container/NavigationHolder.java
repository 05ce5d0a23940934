package com.selbero.azimov.navigation.container;

import com.selbero.azimov.navigation.Nav;

/**
 * Wraps a single Nav that is fixed at construction.
 */
public class NavigationHolder {

    private final Nav navigation;

    public NavigationHolder(final Nav navigation) {
        super();
        this.navigation = navigation;
    }

    public Nav getNavigation() {
        return navigation;
    }
}
