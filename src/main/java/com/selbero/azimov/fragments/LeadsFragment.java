/*
 * Lists leads from a cursor loaded through the LoaderManager. isAnalyticsEnabled builds the
 * two-line adapter and starts loader LOADER_LEADS, whose cursor comes from Lead.queryLeads.
 * onLoadFinished swaps the cursor in and reveals the list, and onResume reloads it once loaded is
 * set.
 */
package com.selbero.azimov.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import androidx.loader.content.Loader;

import com.selbero.azimov.favorites.Lead;

/**
 * The "/leads" screen: the active leads of this event (scanned or entered contacts), by last name;
 * a tap opens the lead.
 */
public class LeadsFragment extends BaseCursorListFragment {

    private static final int LOADER_LEADS = 0;

    private SimpleCursorAdapter adapter;

    @Override
    protected void isAnalyticsEnabled() {
        // The adapter starts with no cursor. The second line is bound from "company" by the
        // default binding, because the view binder returns false for every view but text1.
        adapter = new SimpleCursorAdapter(getActivity(), android.R.layout.simple_list_item_2, null,
                new String[]{"first_name", "company"}, new int[]{android.R.id.text1, android.R.id.text2}, 0);
        // the row shows the full name, the company below it
        adapter.setViewBinder((view, cursor, columnIndex) -> {
            if (view.getId() == android.R.id.text1) {
                // Either name part may be null; trim drops the leftover space, so a null first
                // name with last name "Smith" gives "Smith".
                String first = cursor.getString(cursor.getColumnIndexOrThrow("first_name"));
                String last = cursor.getString(cursor.getColumnIndexOrThrow("last_name"));
                ((TextView) view).setText(((first != null ? first : "") + " " + (last != null ? last : "")).trim());
                return true;
            }
            return false;
        });
        setListAdapter(adapter);
        setListShown(false);
        // initLoader reuses a loader that already exists under this id instead of querying again.
        getLoaderManager().initLoader(LOADER_LEADS, null, this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // leads edited on the lead screen show up when coming back
        if (loaded) {
            getLoaderManager().restartLoader(LOADER_LEADS, null, this);
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // The id is the row's _id column value, as the cursor adapter reports it.
        Lead.showBadge(id);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return Lead.queryLeads(getActivity());
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        adapter.swapCursor(cursor);
        if (isResumed()) {
            setListShown(true);
        } else {
            setListShownNoAnimation(true);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        adapter.swapCursor(null);
    }
}
