/*
 * Pairs a Fragment with the screen mode, navigation target and flags used when it is shown. When
 * built from a Nav, it creates the fragment, passes the Nav's URI in the "navigation" argument,
 * and takes the mode from the fragment if it is a BackHandler. When built from a fragment
 * directly, a given mode applies only to fragments that are not BackHandlers. The visible and
 * retained flags start true and change only through show and release.
 */
package com.selbero.azimov.navigation.container;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.selbero.azimov.screen.ScreenMode;
import com.selbero.azimov.navigation.Nav;
import com.selbero.azimov.interfaces.BackHandler;
import com.selbero.azimov.util.Logger;

/**
 * Simple class to hold Fragment instances.
 */
public class FragmentContainer {

    private static final String TAG = FragmentContainer.class.toString();

    /** Fragment associated with the container */
    protected Fragment fragment;

    /**
     * Default mode, kept when no mode is supplied or taken from a BackHandler.
     */
    private ScreenMode fragmentType = ScreenMode.INDEPENDENT;

    private Nav navigation;

    private long requestId = -1;

    private boolean visible = true;

    private boolean retained = true;

    private boolean addToBackStack = true;

    public FragmentContainer(final Nav in) {
        super();

        // A Nav marked as not tracked is kept off the back stack.
        if (in.isDontTrackScreen()) {

            setAddToBackStack(false);
        }
        // Goes through setFragment so a BackHandler fragment's own mode replaces the default.
        setFragment(in.createFragment());

        final Bundle bundle = new Bundle();
        bundle.putParcelable("navigation", in.toUri());
        // createFragment may yield null; the container is still built, with only an error logged
        // and no arguments set.
        if (fragment != null) {

            fragment.setArguments(bundle);
        } else {

            Logger.error(TAG, "No Fragment Found For Path");
        }

        this.navigation = in;
    }

    public FragmentContainer(final Fragment fragment, final ScreenMode type) {

        super();

        // This constructor never asks a BackHandler for its mode, so such a fragment keeps
        // INDEPENDENT even when a type is given.
        if ((type != null) && !(fragment instanceof BackHandler)) {

            this.fragmentType = type;
        }

        this.fragment = fragment;
    }

    private void setFragment(final Fragment fragment) {

        this.fragment = fragment;

        if (this.fragment instanceof BackHandler) {
            fragmentType = ((BackHandler) this.fragment).getScreenMode();
        }
    }

    public Fragment getFragment() {
        return fragment;
    }

    public void setAddToBackStack(final boolean addToBackStack) {
        this.addToBackStack = addToBackStack;
    }

    public ScreenMode getFragmentType() {
        return fragmentType;
    }

    public Nav getNavigation() {
        return navigation;
    }

    public void show() {
        visible = true;
    }

    public boolean isVisible() {
        return visible;
    }

    public void release() {
        retained = false;
    }

    public boolean isRetained() {
        return retained;
    }
}
