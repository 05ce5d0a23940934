/*
 * Lists the subvenues of a venue through a PeopleAdapter; for any other item the loader is an
 * empty QueryCursorLoader, so the list has no rows.
 */
package com.selbero.azimov.sections;

import android.database.Cursor;
import android.os.Bundle;

import androidx.loader.content.Loader;

import com.selbero.azimov.adapters.PeopleAdapter;
import com.selbero.azimov.adapter.RowAdapter;
import com.selbero.azimov.data.DataObject;
import com.selbero.azimov.data.Venue;
import com.selbero.azimov.interfaces.DetailsCallbacks;
import com.selbero.azimov.util.QueryCursorLoader;

public class PeopleSection extends BaseSection {
    public PeopleSection(Cursor cursor, DetailsCallbacks host, DataObject item) {
        super(cursor, host, item);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        if (item instanceof Venue) {
            return ((Venue) item).getSubvenuesCursorLoader(getActivity());
        }

        // Non-venue items still get a loader, just one with no rows.
        return QueryCursorLoader.createEmpty(context);
    }

    @Override
    protected RowAdapter createAdapter() {
        return new PeopleAdapter(getActivity());
    }
}
