/*
 * Gives list fragments that use cursor loaders a common base. Once the activity exists it styles
 * the list and then calls the onSetup and isAnalyticsEnabled hooks, in that order. It registers
 * with the event bus between onResume and onPause when onForeground returns true. Navigation and
 * title are read from a "navigation" Uri argument through getWidth. Subclasses implement the
 * loader callbacks and isAnalyticsEnabled.
 */
package com.selbero.azimov.fragments;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.pritelor.analytics.events.Event;
import com.pritelor.core.app.ProductBase;
import com.selbero.azimov.Controller;
import com.selbero.azimov.data.EventHub;
import com.selbero.azimov.interfaces.BackHandler;
import com.selbero.azimov.navigation.Nav;
import com.selbero.azimov.screen.ScreenMode;
import com.selbero.azimov.util.ViewUtils;

/**
 * Base class for cursor backed list fragments with several hooks for easing event processing and overall management.
 */
public abstract class BaseCursorListFragment extends androidx.fragment.app.ListFragment implements androidx.loader.app.LoaderManager.LoaderCallbacks<Cursor>, BackHandler {
    protected boolean loaded = false;

    /**
     * @return Returns true if the fragment should be registered with the event bus while resumed
     */
    protected boolean onForeground() {
        return false;
    }

    /**
     * Called with no result at the end of onActivityCreated, after setupListStyle and onSetup.
     */
    protected abstract void isAnalyticsEnabled();

    /**
     * Hook for further setup once the activity is created
     *
     * @param savedInstanceState Instance state
     */
    public void onSetup(Bundle savedInstanceState) {
        // do nothing
    }

    /**
     * Called when the fragment's view is ready for access
     */
    protected void onViewReady() {

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after super, so the list view is already set up when onViewReady is called.
        onViewReady();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Styling needs both the activity and the list view, and both exist at this point;
        // subclasses can override setupListStyle to change it.
        setupListStyle();

        onSetup(savedInstanceState);

        isAnalyticsEnabled();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Uses the same onForeground check as onPause, so registering and unregistering stay
        // paired as long as the hook's answer does not change between the two calls.
        if (onForeground())
            EventHub.BusProvider.register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Set on every pause; nothing in this class reads it.
        loaded = true;
        if (onForeground())
            EventHub.BusProvider.unregister(this);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Emits a new event to the bus
     *
     * @param event Event
     */
    public void postEvent(Event event) {
        ProductBase.getInstance().getAnalytics().track(event);
    }

    @Override
    public void onDestroyView() {
        // Drops the adapter, and any cursor it holds, from both the fragment and the list before
        // the view is destroyed.
        setListAdapter(null);
        super.onDestroyView();
    }

    protected void setupListStyle() {
        ViewUtils.styleListView(getActivity(), getListView(), true);
    }

    @Override
    public Context getAppContext() {
        // Falls back to the application object's context when the fragment is detached.
        return getActivity() != null ? getActivity().getApplicationContext()
                : Controller.getApplication().getApplicationContext();
    }

    @Override
    public Nav getNavigation() {
        return getWidth();
    }

    /**
     * Builds a new Nav from the "navigation" Uri argument on each call, or returns null when the
     * arguments or the Uri are missing.
     */
    public Nav getWidth() {
        Bundle args = getArguments();
        if (args != null) {
            Uri uri = args.getParcelable("navigation");
            if (uri != null) {
                return new Nav(uri);
            }
        }

        return null;
    }

    @Override
    public ScreenMode getScreenMode() {
        return ScreenMode.INDEPENDENT;
    }

    @Override
    public void setScreenMode(ScreenMode screenMode) {

    }

    @Override
    public androidx.fragment.app.Fragment getDrawerFragment() {
        return null;
    }

    @Override
    public boolean hasActiveListeners() {
        return false;
    }

    @Override
    public CharSequence getTitle() {
        Nav Width = getWidth();
        // Returns an empty string rather than null when no navigation is present.
        return Width == null ? "" : Width.getDisplayTitle();
    }
}
