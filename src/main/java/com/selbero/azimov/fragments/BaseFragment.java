/*
 * Supplies a fragment base that forwards its own lifecycle callbacks to attached LifecycleListener
 * objects, which it holds through weak references. It builds the options menu and handles item
 * selection through the ProductBase menu provider. Navigation is parsed from the "navigation" Uri
 * argument once and then cached. Subclasses call enableBus before onStart to be registered on the
 * event bus from onStart until onStop, and hasActiveListeners reports whether any live listener
 * says it is active.
 */
package com.selbero.azimov.fragments;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.pritelor.analytics.events.Event;
import com.pritelor.core.app.ProductBase;
import com.selbero.azimov.Controller;
import com.selbero.azimov.DualPanelActivity;
import com.selbero.azimov.data.EventHub;
import com.selbero.azimov.interfaces.BackHandler;
import com.selbero.azimov.interfaces.LifecycleListener;
import com.selbero.azimov.interfaces.LifecycleListener.LifecycleEvent;
import com.selbero.azimov.navigation.Nav;
import com.selbero.azimov.screen.ScreenMode;
import com.selbero.azimov.util.BackgroundHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Base class for fragments with several hooks for easing event processing and overall management.
 */
public abstract class BaseFragment extends androidx.fragment.app.Fragment implements BackHandler {
    /**
     * Weak references let listeners be garbage collected without being removed by hand;
     * dispatchLifecycle prunes the cleared entries. The copy-on-write list lets dispatch iterate
     * safely even if a callback attaches a new listener.
     */
    private List<WeakReference<LifecycleListener>> listeners = new CopyOnWriteArrayList<>();
    /**
     * Set only by enableBus and read in onStart and onStop, so it takes effect at the next start.
     */
    private boolean busEnabled;
    /**
     * Cached Nav; it stays null, and parsing is tried again on each getNavigation call, while
     * there is no navigation Uri.
     */
    private Nav navigation = null;

    /**
     * @return Dual panel activity object
     */
    protected DualPanelActivity getPanelActivity() {
        // Casts without a check, so callers may use it only when the host is a DualPanelActivity.
        return (DualPanelActivity) getActivity();
    }

    /**
     * @return Returns the parent's action bar object.
     */
    protected androidx.appcompat.app.ActionBar getSupportActionBar() {
        final androidx.fragment.app.FragmentActivity activity = getActivity();
        // Requires the host to be an AppCompatActivity when attached; returns null when detached.
        return (activity == null) ? null : ((androidx.appcompat.app.AppCompatActivity) activity).getSupportActionBar();
    }

    /**
     * @return Returns true if this is the slave component of a multi-panel setup
     */
    protected final boolean isSlavePanel() {
        Bundle args = getArguments();
        if (args != null) {
            String side = args.getString("side");
            // True only when the "side" argument is exactly "slave"; a missing or empty value
            // gives false.
            return !TextUtils.isEmpty(side) && side.equals("slave");
        }

        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        dispatchLifecycle(null, LifecycleEvent.resume);
    }

    @Override
    public void onPause() {
        // Listeners hear about the pause before super.onPause runs, the reverse of resume, where
        // they hear after super.
        dispatchLifecycle(null, LifecycleEvent.pause);
        super.onPause();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Enables onCreateOptionsMenu, which is where the menu provider fills the menu.
        setHasOptionsMenu(true);
    }

    /**
     * Default further configuration
     *
     * @param savedInstanceState Saved state object
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // When shouldRegisterBus returns true, which is the default, the default background is
        // applied once the activity exists.
        if (shouldRegisterBus())
            BackgroundHelper.applyDefaultBackground(this);
    }

    protected boolean shouldRegisterBus() {
        return true;
    }

    @Override
    public Context getAppContext() {
        return Controller.getContext();
    }

    @Override
    public Nav getNavigation() {
        // Parses the Uri only until it succeeds; after that, every call returns the same Nav.
        if (navigation == null) {
            Bundle args = getArguments();
            if (args != null) {
                Uri uri = args.getParcelable("navigation");
                if (uri != null) {
                    navigation = new Nav(uri);
                }
            }
        }
        return navigation;
    }

    @Override
    public CharSequence getTitle() {
        final Nav nav = getNavigation();
        return nav != null ? nav.getDisplayTitle() : null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Listeners write into outState before super saves the fragment's own state.
        dispatchLifecycle(outState, LifecycleEvent.save);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        // The bus is registered before super.onStart and unregistered before the stop dispatch, so
        // bus delivery covers only the started period.
        if (busEnabled) {
            EventHub.BusProvider.register(this);
        }
        super.onStart();
        dispatchLifecycle(null, LifecycleEvent.start);
    }

    @Override
    public void onStop() {
        if (busEnabled) {
            EventHub.BusProvider.unregister(this);
        }
        dispatchLifecycle(null, LifecycleEvent.stop);
        super.onStop();
    }

    /**
     * Notifies the listeners of the destruction and drops them.
     */
    @Override
    public void onDestroy() {
        dispatchLifecycle(null, LifecycleEvent.destroy);
        // After the destroy notification the list is emptied, so later dispatches reach no one
        // until new listeners attach.
        listeners.clear();
        super.onDestroy();

    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        dispatchLifecycle(savedInstanceState, LifecycleEvent.restore);
        super.onViewStateRestored(savedInstanceState);
    }

    // -----------------------------------------------------------
    // Subclassing
    // -----------------------------------------------------------

    protected void dispatchLifecycle(Bundle bundle, LifecycleEvent event) {
        // The iterator of a CopyOnWriteArrayList works on a snapshot and does not support remove,
        // so cleared references are collected in toRemove and removed after the loop. Listeners
        // added during the loop do not receive the current event.
        final Iterator<WeakReference<LifecycleListener>> iterator = listeners.iterator();
        final List<WeakReference<LifecycleListener>> toRemove = new ArrayList<WeakReference<LifecycleListener>>();
        while (iterator.hasNext()) {
            final WeakReference<LifecycleListener> listenerRef = iterator.next();
            final LifecycleListener listener = listenerRef.get();
            if (listener != null) {
                switch (event) {
                    // No method in this class dispatches create; attachListener calls onCreate
                    // directly instead.
                    case create:
                        listener.onCreate(bundle);
                        break;
                    case destroy:
                        listener.onDestroy();
                        break;
                    case pause:
                        listener.onPause();
                        break;
                    case resume:
                        listener.onResume();
                        break;
                    case start:
                        listener.onStart();
                        break;
                    case stop:
                        listener.onStop();
                        break;
                    case restore:
                        listener.onRestoreInstanceState(bundle);
                        break;
                    case save:
                        listener.onSaveInstanceState(bundle);
                        break;
                    default:
                        break;

                }
            } else {
                // the listener was garbage collected
                toRemove.add(listenerRef);
            }
        }

        listeners.removeAll(toRemove);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The menu content depends on the cached navigation; with no navigation the provider
        // receives null.
        ProductBase.getInstance().getMenuProvider().createMenu(getNavigation(), menu);
    }

    protected void enableBus() {
        busEnabled = true;
    }

    public void postEvent(Event event) {
        ProductBase.getInstance().getAnalytics().track(event);
    }

    // -----------------------------------------------------------
    // BackHandler
    // -----------------------------------------------------------

    @Override
    public androidx.fragment.app.Fragment getDrawerFragment() {
        return null;
    }

    @Override
    public boolean hasActiveListeners() {
        // Returns true at the first live listener whose isActive is true; cleared references are
        // skipped here but not removed.
        for (final WeakReference<LifecycleListener> ref : listeners) {
            final LifecycleListener listener = ref.get();
            if (listener != null) {
                if (listener.isActive()) {
                    return true;
                }
            }
        }

        return false;
    }

    // -----------------------------------------------------------
    // Listeners
    // -----------------------------------------------------------

    public void addListener(LifecycleListener listener) {
        attachListener(listener, null);
    }

    public void attachListener(LifecycleListener listener, Bundle state) {
        // Only a weak reference is kept, so the caller must hold the listener strongly or it will
        // be dropped without notice; onCreate is called at once with the given state, which is
        // null when added through addListener.
        listeners.add(new WeakReference<LifecycleListener>(listener));
        listener.onCreate(state);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The menu provider gets the first chance to handle the item; super runs only when the
        // provider returns false.
        return ProductBase.getInstance().getMenuProvider().onItemSelected(getNavigation(), item) || (super.onOptionsItemSelected(item));
    }

    @Override
    public void setScreenMode(ScreenMode screenMode) {
    }

    @Override
    public ScreenMode getScreenMode() {
        return ScreenMode.INDEPENDENT;
    }

}
