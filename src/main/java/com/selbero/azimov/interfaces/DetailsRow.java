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

    String getName();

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
    void onAttach();

    JSONObject getStyleOptions();
}
