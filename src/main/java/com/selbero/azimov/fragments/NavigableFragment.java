/*
 * Serves as the base dialog fragment that gives default BackHandler answers, reads its navigation
 * from a "navigation" Uri argument and can build a simple message dialog from "title" and
 * "message" arguments. onActivityCreated calls the subclass hooks in a fixed order (initialize,
 * restoreArguments, restoreState), then tracks a screen view and registers on the bus if asked.
 * Two overridable flags control bus registration: one covers the span from activity creation to
 * view destruction, the other covers the span from resume to pause. It also provides analytics
 * helpers and can save and restore an orientation token through ProgressTracker.
 */
package com.selbero.azimov.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.pritelor.analytics.ScreenViewEvent;
import com.pritelor.analytics.events.AnalyticsEvent;
import com.pritelor.analytics.events.Event;
import com.pritelor.core.app.ProductBase;
import com.selbero.azimov.Controller;
import com.selbero.azimov.data.bus.BusProvider;
import com.selbero.azimov.menu.ProgressTracker;
import com.selbero.azimov.navigation.Nav;
import com.selbero.azimov.screen.ScreenMode;
import com.selbero.azimov.interfaces.BackHandler;
import com.selbero.azimov.util.Logger;

public class NavigableFragment extends DialogFragment implements BackHandler {

    protected String screenName;
    protected boolean trackOnCreate = false;

    /**
     * Holds the token from saveOrientation. It stays 0 if restoreOrientation is called first.
     */
    private int savedOrientation;

    @Override
    public Fragment getDrawerFragment() {
        return null;
    }

    @Override
    public void onResume() {
        super.onResume();

        resumed = false;
        // Register and unregister use the same hook, so each resume registration is matched by one
        // pause unregistration.
        if (shouldRegisterBusOnResume()) {
            BusProvider.getBus().register(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        resumed = true;
        if (shouldRegisterBusOnResume()) {
            BusProvider.getBus().unregister(this);
        }
    }

    protected void trackEvent(final Event event) {
        ProductBase.getInstance().getAnalytics().track(event);
    }

    public boolean shouldRegisterBus() {
        return false;
    }

    public boolean shouldRegisterBusOnResume() {
        return false;
    }

    protected boolean resumed = false;

    /**
     * True only while a dialog exists, that is, while this fragment is being shown as a dialog.
     */
    public boolean isAttached() {
        return getDialog() != null;
    }

    @Override
    public void setScreenMode(ScreenMode screenMode) {
        // we accept all states, must implement inside
    }

    protected void initialize() {
        // implement in subclasses
    }

    public void saveOrientation() {
        savedOrientation = ProgressTracker.acquireToken();
    }

    public void restoreOrientation() {
        ProgressTracker.applyToken(savedOrientation);
    }

    protected void trackAction(String category, String label) {
        // Does nothing until a subclass sets screenName.
        if (!TextUtils.isEmpty(screenName)) {
            trackEvent(new AnalyticsEvent(screenName, category, label));
        }
    }

    protected Nav getNavigationTarget() {
        Bundle props = getArguments();
        if (props != null) {
            // Null when there are no arguments or no Uri is stored under "navigation".
            Uri uri = props.getParcelable("navigation");
            if (uri != null) {
                return new Nav(uri);
            }
        }

        return null;
    }

    @Override
    public Nav getNavigation() {
        return getNavigationTarget();
    }

    public void finishActivity() {
        // Does nothing when detached. Otherwise it refreshes the options menu before finishing the
        // activity.
        if (getActivity() != null) {
            getActivity().supportInvalidateOptionsMenu();
            getActivity().finish();
        }
    }

    public void restoreArguments(Bundle args) {
        // implement in subclasses
    }

    protected void restoreState(Bundle state) {
        // implement in subclasses
    }

    /**
     * Returns the title for the internal content
     */
    @Override
    public CharSequence getTitle() {
        // Returns null when there is no navigation argument.
        Nav nav = getNavigationTarget();
        return nav != null ? nav.getDisplayTitle() : null;
    }

    @Override
    public boolean hasActiveListeners() {
        return false;
    }

    /**
     * Returns the Dialog, showing a message
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog result = null;
        // Both keys are required. If either is missing, the default dialog from the superclass is
        // used.
        if(getArguments() != null && getArguments().containsKey("title") && getArguments().containsKey("message")) {
            String title = getArguments().getString("title");
            String message = getArguments().getString("message");

            // create dialog
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                    .setTitle(title)
                    .setMessage(message);

            result = builder.create();
        } else {
            result = super.onCreateDialog(savedInstanceState);
        }

        return result;
    }

    @Override
    public ScreenMode getScreenMode() {
        return ScreenMode.INDEPENDENT;
    }

    @Override
    public Context getAppContext() {
        // Falls back to the application's context while no activity is attached.
        return getActivity() != null ? getActivity().getApplicationContext() : Controller.getApplication().getApplicationContext();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The order is part of the contract: subclasses set up first, then read their arguments,
        // then their saved state.
        initialize();
        restoreArguments(getArguments());
        restoreState(savedInstanceState);

        // handle view analytics
        if (!TextUtils.isEmpty(screenName) && trackOnCreate) {
            ProductBase.getInstance().getAnalytics().track(new ScreenViewEvent(screenName));
        }

        if (shouldRegisterBus()) {
            BusProvider.getBus().register(this);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (shouldRegisterBus()) {
            try {
                // Otto throws IllegalArgumentException when the object is not registered, so the
                // exception is logged instead of crashing the view teardown.
                BusProvider.unregister(this);
            } catch (IllegalArgumentException ex) {
                Logger.error(this, "onDestroyView", ex);
            }
        }
    }

}
