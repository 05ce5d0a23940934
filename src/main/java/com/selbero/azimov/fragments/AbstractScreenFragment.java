/*
 * Provides a screen fragment base whose subclasses opt into event-bus registration and a themed
 * background by overriding boolean hooks. usesBus ties bus registration to onActivityCreated and
 * onDestroyView, while usesBusOnResume ties it to onResume and onPause; both default to false.
 * Navigation and title come from a "navigation" Uri in the fragment arguments, which is parsed
 * again on every call.
 */
package com.selbero.azimov.fragments;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.pritelor.analytics.events.Event;
import com.pritelor.core.app.ProductBase;
import com.selbero.azimov.R;
import com.selbero.azimov.Controller;
import com.selbero.azimov.data.EventHub;
import com.selbero.azimov.data.ResourceHelper;
import com.selbero.azimov.data.ThemeLookup;
import com.selbero.azimov.interfaces.BackHandler;
import com.selbero.azimov.navigation.Nav;
import com.selbero.azimov.screen.ScreenMode;
import com.selbero.azimov.util.Logger;

/**
 * Base class for screen fragments with several hooks for easing event processing and overall management.
 */
public abstract class AbstractScreenFragment extends androidx.fragment.app.Fragment implements BackHandler {
    /**
     * Becomes true on the first onPause and is not reset anywhere in this class.
     */
    protected boolean paused = false;

    protected boolean active = false;
    protected String title;

    private Handler handler = new Handler();

    /**
     * Initialization hook for subclasses; does nothing by default
     */
    protected void onInitialize() {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration here is paired with the unregister in onPause, so with this hook the
        // fragment receives bus events only while resumed.
        if (usesBusOnResume()) {
            EventHub.BusProvider.getBus().register(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
        if (usesBusOnResume()) {
            EventHub.BusProvider.getBus().unregister(this);
        }
    }

    /**
     * The background step runs after super, so getView() already returns the created view.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (usesDefaultBackground()) {
            ResourceHelper.setBackground(
                    getView(),
                    ThemeLookup.DrawableBuilder.create(getActivity()).withResId(R.color.default_main_bg)
                            .getDrawable()
            );
        }

    }

    /**
     * NOTE the default background is built from the color resource
     * R.color.default_main_bg
     *
     * @return true if the default background should be used
     */
    protected boolean usesDefaultBackground() {
        return false;
    }

    /**
     * Emits a new event to the bus
     *
     * @param event Event
     */
    public void postEvent(Event event) {
        // Hands the event to the analytics tracker from ProductBase; EventHub is not involved.
        ProductBase.getInstance().getAnalytics().track(event);
    }

    @Override
    public void setScreenMode(ScreenMode screenMode) {

    }

    /**
     * When true, the fragment is registered on the bus from onActivityCreated until onDestroyView.
     */
    public boolean usesBus() {
        return false;
    }

    public boolean usesBusOnResume() {
        return false;
    }

    @Override
    public Context getAppContext() {
        // Falls back to the application object's context when the fragment is detached and
        // getActivity() returns null.
        return getActivity() != null ? getActivity().getApplicationContext()
                : Controller.getApplication().getApplicationContext();
    }

    @Override
    public androidx.fragment.app.Fragment getDrawerFragment() {
        return null;
    }

    /**
     * Builds a fresh Nav on every call without caching it, and returns null when there are no
     * arguments or no "navigation" Uri, so getNavigation and getTitle both see null in that case.
     */
    public Nav buildNavigation() {
        final Bundle args = getArguments();
        if (args != null) {
            final Uri uri = args.getParcelable("navigation");
            if (uri != null) {
                return new Nav(uri);
            }
        }

        return null;
    }

    @Override
    public boolean hasActiveListeners() {
        return false;
    }

    protected void onCreateState(Bundle savedInstanceState) {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The state hook runs first, so subclass fields are set up before the registration below
        // lets bus events reach this fragment.
        onCreateState(savedInstanceState);

        if (usesBus()) {
            EventHub.BusProvider.getBus().register(this);
        }

    }

    @Override
    public Nav getNavigation() {
        return buildNavigation();
    }

    @Override
    public CharSequence getTitle() {
        // Falls back to the title field when the fragment has no "navigation" argument.
        final Nav nav = buildNavigation();
        return nav != null ? nav.getDisplayTitle() : title;
    }

    @Override
    public ScreenMode getScreenMode() {
        return ScreenMode.INDEPENDENT;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (usesBus()) {
            // If unregister throws IllegalArgumentException, the error is logged and the view
            // teardown continues.
            try {
                EventHub.BusProvider.getBus().unregister(this);
            } catch (IllegalArgumentException e) {
                Logger.error(this, "onDestroyView", e);
            }
        }
    }

}
