/*
 * Lists the categories of an event type in details-mode rows; for any other item the loader is
 * empty, so no rows appear.
 */
package com.selbero.azimov.sections;

import android.database.Cursor;
import android.os.Bundle;

import androidx.loader.content.Loader;

import com.selbero.azimov.adapter.EventTypeRowAdapter;
import com.selbero.azimov.adapter.RowAdapter;
import com.selbero.azimov.data.DataObject;
import com.selbero.azimov.data.EventType;
import com.selbero.azimov.interfaces.DetailsCallbacks;
import com.selbero.azimov.util.QueryCursorLoader;

public class SummarySection extends BaseSection {
    public SummarySection(Cursor cursor, DetailsCallbacks host, DataObject item) {
        super(cursor, host, item);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        if (item instanceof EventType) {
            return ((EventType) item).queryCategories(getActivity());
        }

        return QueryCursorLoader.createEmpty(getContext());
    }

    @Override
    protected RowAdapter createAdapter() {
        // Built like LinkSection's adapter except for the extra true argument; details mode is set
        // before the adapter is returned.
        EventTypeRowAdapter adapter = new EventTypeRowAdapter(getActivity(), true, "");
        adapter.setDetailsMode();
        return adapter;
    }
}
