/*
 * Wraps the Nav whose target's profile is wanted; the reference is final and handed out unchanged
 * by getNavigation.
 */
package com.selbero.azimov.fragments;

import com.selbero.azimov.navigation.Nav;

/**
 * The request a details screen sends on the profile-requests channel of the event bus: the
 * profile (details sections) of the object the navigation points at is wanted.
 */
public class SectionsLoadedEvent {

    private final Nav navigation;

    public SectionsLoadedEvent(Nav navigation) {
        this.navigation = navigation;
    }

    public Nav getNavigation() {
        return navigation;
    }
}
