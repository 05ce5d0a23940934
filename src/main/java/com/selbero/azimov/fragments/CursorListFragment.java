/*
 * Base for master-pane list screens fed by a cursor loader. A finished load swaps the new cursor
 * into cursorAdapter, reveals the list and then defers to the parent handler, while a loader reset
 * detaches the cursor. Titles come from the navigation, refresh is disallowed and no drawer
 * fragment is provided.
 */
package com.selbero.azimov.fragments;

import android.database.Cursor;

import com.selbero.azimov.adapter.RowAdapter;
import com.selbero.azimov.screen.ScreenMode;
import com.selbero.azimov.interfaces.BackHandler;
import com.selbero.azimov.navigation.Nav;

/**
 * Base class for a list of objects loaded from the database
 *
 */
public abstract class CursorListFragment extends BaseCursorFragment implements BackHandler {
    /**
     * Starts at -1, before any row has been chosen; subclasses record the clicked position here,
     * minus header rows.
     */
    protected int selectedPosition = -1;
    protected RowAdapter cursorAdapter;

    @Override
    public androidx.fragment.app.Fragment getDrawerFragment() {
        return null;
    }

    @Override
    public void onLoaderReset(final androidx.loader.content.Loader<Cursor> loader) {
        // The swap is skipped when the activity is gone or finishing, or no adapter exists, so a
        // reset during teardown leaves the adapter alone.
        if (getActivity() != null && !getActivity().isFinishing() && cursorAdapter != null) {
            cursorAdapter.swapCursor(null);
        }
    }

    @Override
    public void onLoadFinished(final androidx.loader.content.Loader<Cursor> loader, Cursor cursor) {
        // Update if master
        if (cursorAdapter != null) {
            cursorAdapter.swapCursor(cursor);
        }

        // Shows the list with animation once loading finishes, through setListShown or setListShownNoAnimation depending on isResumed().
        if (isResumed()) {
            setListShown(true);

        } else {
            setListShownNoAnimation(true);
        }

        // The parent handler runs only after the cursor is swapped and the list shown.
        super.onLoadFinished(loader, cursor);
    }

    @Override
    public boolean allowsRefresh() {
        return false;
    }

    @Override
    public CharSequence getTitle() {
        Nav nav = getNavigation();
        return nav != null ? nav.getDisplayTitle() : "";
    }

    @Override
    public ScreenMode getScreenMode() {
        return ScreenMode.MASTER;
    }
}
