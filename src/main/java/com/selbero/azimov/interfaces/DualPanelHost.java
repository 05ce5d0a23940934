/*
 * Exposes the hosting activity's panel state to the panel controller. It tells which fragment each
 * side holds, whether the detail side is shown and whether dual pane is enabled. It also offers
 * setters for the lock, transition and title state, and it can clear the detail panel. The
 * controller queries these and calls the setters as it navigates.
 */
package com.selbero.azimov.interfaces;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import com.selbero.azimov.model.PanelSide;
import com.selbero.azimov.navigation.Nav;
import com.selbero.azimov.navigation.container.FragmentContainer;

/**
 * The activity that holds the main screen's panels, as the panel controller sees it.
 */
public interface DualPanelHost {
    Activity getActivity();

    Activity getHostActivity();

    /** The fragment shown in the given panel, or null. */
    Fragment getPanelFragment(PanelSide side);

    /** @return true when the detail (right) panel is shown */
    boolean isSlaveShown();

    boolean isDualPaneEnabled();

    void setLeftPanelLocked(boolean locked);

    void setTransitioning(boolean transitioning);

    void setTitle(CharSequence title);

    /** Shows the title of the given navigation; the tag names the screen shown. */
    void setPathTitle(Nav nav, String tag);

    /** The last screen navigated to. */
    FragmentContainer getLastPath();

    /** Removes the screen of the detail panel. */
    void clearDetail();
}
