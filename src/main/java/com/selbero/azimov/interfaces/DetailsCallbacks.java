/*
 * Lists what a details fragment exposes to the sections it hosts: the activity, navigation, window
 * token and bottom bar, plus listener registration. The fragment reference is weak, so a section
 * holding it does not keep the fragment alive. Only getSaveRunnable has a default.
 */
package com.selbero.azimov.interfaces;

import android.os.IBinder;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.selbero.azimov.navigation.Nav;
import com.selbero.azimov.view.BottomBarView;

import java.lang.ref.WeakReference;

/**
 * What a details screen offers the sections and controllers it hosts (implemented by the details
 * fragment).
 */
public interface DetailsCallbacks {
    /** The hosting activity, or null when detached. */
    FragmentActivity getActivity();

    /** The navigation the details screen was opened with. */
    Nav getNavigation();

    /** A weak reference to the hosting fragment, for dialogs that need a target fragment. */
    WeakReference<Fragment> getFragmentReference();

    /** The window token of the screen, for hiding the soft keyboard. */
    IBinder getWindowToken();

    /** The screen's bottom bar. */
    BottomBarView getBottomBar();

    /** Shows the bottom bar. */
    void showBottomBar(boolean back);

    /** Registers a section (or controller) to follow the screen's lifecycle. */
    void addListener(LifecycleListener listener);

    /**
     * The screen's pending save, run on the UI thread before a form is collected; a screen that
     * saves nothing itself has none to run.
     */
    default Runnable getSaveRunnable() {
        // Each call returns a new do-nothing Runnable, never null, so callers can run it without a
        // check.
        return () -> {
        };
    }
}
