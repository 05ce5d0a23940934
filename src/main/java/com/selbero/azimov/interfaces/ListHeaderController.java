package com.selbero.azimov.interfaces;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.selbero.azimov.view.BottomBarView;

/**
 * Drives a list screen's header and list adapter, following the screen's lifecycle.
 */
public interface ListHeaderController extends LifecycleDelegate {
    /** The adapter of the list. */
    BaseAdapter getAdapter();

    /** The header view, or null when the list has none. */
    View getHeaderView();

    /** Fills the header. */
    void populateHeader(ViewGroup headerView);

    /** Adds the controller's actions to the screen's bottom bar. */
    void bindBottomBar(BottomBarView bottomBarView);
}
