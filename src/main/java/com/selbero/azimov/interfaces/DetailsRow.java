/*
 * Describes a details-screen row that is also its own LoaderCallbacks, so it can be handed
 * straight to a LoaderManager to load its cursor. The required methods cover visibility, title,
 * view building, refresh, selection, clicks and style. The many defaults let a simple row leave
 * out naming, grouping, tabs and margins.
 */
package com.selbero.azimov.interfaces;

import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;

import androidx.loader.app.LoaderManager;

import com.selbero.azimov.favorite.ItemSelectionListener;

import org.json.JSONObject;

/**
 * One section (row) of a details screen. It loads its own cursor through the loader callbacks and
 * builds its view on demand.
 */
public interface DetailsRow extends LoaderManager.LoaderCallbacks<Cursor> {

    /** Whether a row shows. */
    enum VisibilityState {
        VISIBLE,
        HIDDEN,
        NOT_ATTACHED
    }

    VisibilityState getVisibility();

    String getTitle();

    /** The name of the row's section; rows without one have none. */
    default String getName() {
        return null;
    }

    /** The subtitle of the row, "" when it has none. */
    default String getSubtitle() {
        // Unlike getName, which defaults to null, this default is "", so callers can show it
        // without a null check.
        return "";
    }

    /** Reloads the row's data. */
    void refresh();

    void setSelectionListener(ItemSelectionListener listener);

    /** Builds (once) and returns the row's view inside the given parent. */
    View getView(ViewGroup parent);

    /** Releases the row's loader and view. */
    void destroy();

    boolean isClickable();

    boolean isDividerEnabled();

    boolean isExpandable();

    long getPosition();

    /** Called when the row's view has been attached. */
    default void onAttach() {
    }

    /** Clears what the row shows (before the screen's rows are rebuilt). */
    default void clear() {
    }

    /** The row is taken off the screen. */
    default void detach() {
    }

    /** @return whether the row can be collapsed; by default it cannot */
    default boolean isCollapsible() {
        return false;
    }

    /** The name of the group the row opens, or null when the row is not grouped. */
    default String getGroupName() {
        // The null default matches startsGroup returning false.
        return null;
    }

    /** @return whether the row opens a new group; by default it does not */
    default boolean startsGroup() {
        return false;
    }

    /** @return whether the row keeps the screen's side margins; by default it spans the width */
    default boolean hasSideMargins() {
        return false;
    }

    /** The row's details_display serial (its position), by which ActionSection finds the row's tab; one not in a tab goes to the first. */
    default long getSectionKey() {
        // Overriding getPosition also moves the row's tab key, unless this method is overridden
        // too.
        return getPosition();
    }

    /** @return whether the row is the item that stands for its tab; by default it is not */
    default boolean isSectionItem() {
        return false;
    }

    /** The row's tab was selected. */
    default void select() {
    }

    /** A description of the row for its tab, "" when it has none. */
    default String getDescription() {
        return "";
    }

    JSONObject getStyleOptions();
}
