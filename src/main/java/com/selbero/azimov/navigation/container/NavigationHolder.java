package com.selbero.azimov.navigation.container;

import com.selbero.azimov.navigation.Section;

/**
 * Wraps a single Section that is fixed at construction.
 */
public class NavigationHolder {

    private final Section navigation;

    public NavigationHolder(final Section navigation) {
        super();
        this.navigation = navigation;
    }

    public Section getNavigation() {
        return navigation;
    }
}
