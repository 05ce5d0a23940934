package com.selbero.azimov.fragments;

import android.database.Cursor;

import com.selbero.azimov.adapter.RowAdapter;
import com.selbero.azimov.config.AppConfig;
import com.selbero.azimov.interfaces.BackHandler;
import com.selbero.azimov.navigation.Nav;

/**
 * Base class for a list of objects loaded from the database
 *
 */
public abstract class CursorListFragment extends BaseCursorFragment implements BackHandler {
    protected int selectedPosition = -1;
    protected RowAdapter cursorAdapter;

    @Override
    public androidx.e.a.d_2 getParentFragment() {
        // Always reports no parent fragment.
        return null;
    }

    @Override
    public void onLoaderReset(final androidx.g.b.c_2<Cursor> loader) {
        // Clears the cursor only while the activity is alive and the adapter exists.
        if (s() != null && !s().isFinishing() && cursorAdapter != null) {
            cursorAdapter.swapCursor(null);
        }
    }

    @Override
    public void onLoadFinished(final androidx.g.b.c_2<Cursor> loader, Cursor cursor) {
        // Update if master
        if (cursorAdapter != null) {
            cursorAdapter.swapCursor(cursor);
        }

        // Shows the list with animation once loading finishes, through a or b depending on C().
        if (C()) {
            a(true);

        } else {
            b(true);
        }

        super.onLoadFinished(loader, cursor);
    }

    @Override
    public boolean allowsRefresh() {
        return false;
    }

    @Override
    public CharSequence getTitle() {
        Nav nav = findNavigation();
        return nav != null ? nav.getDisplayTitle() : "";
    }

    @Override
    public AppConfig getScreenMode() {
        // Lists of this kind always report master screen mode.
        return AppConfig.MASTER;
    }
}
