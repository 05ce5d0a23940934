package com.selbero.azimov.fragments;

import java.util.Map;

import com.selbero.azimov.navigation.Nav;

/**
 * Params for WebPage with Nav URL
 */
public final class NavUrlParams extends WebPageItem {

    /**
     * The navigation object
     */
    private final Nav nav;

    /**
     * @param nav the nav
     */
    public NavUrlParams(final Nav nav) {
        super(nav, true);
        this.nav = nav;
    }

    @Override
    public Map<String, Object> getParams() {
        // Adds the nav target url to the shared parameter map each time, overwriting any earlier
        // "url" value.
        getParameters().put("url", nav.getTargetUrl());
        return getParameters();
    }

}
