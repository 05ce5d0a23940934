/*
 * Lists the sponsors of an event or of an event type as title rows in details mode. onCreateLoader
 * picks the sponsor query by section type, and createAdapter builds the matching
 * TitleCursorAdapter.
 */
package com.selbero.azimov.sections;

import android.database.Cursor;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.content.Loader;

import com.selbero.azimov.adapter.RowAdapter;
import com.selbero.azimov.adapter.TitleCursorAdapter;
import com.selbero.azimov.data.DataObject;
import com.selbero.azimov.data.Event;
import com.selbero.azimov.data.EventType;
import com.selbero.azimov.interfaces.DetailsCallbacks;
import com.selbero.azimov.model.EntityType;
import com.selbero.azimov.util.QueryCursorLoader;

public class EventListSection extends BaseSection {
    public EventListSection(Cursor cursor, DetailsCallbacks host, DataObject item) {
        super(cursor, host, item);

    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Starts from an empty loader, so a missing activity or an unmatched section type still
        // returns a non-null loader with no rows.
        QueryCursorLoader loader = QueryCursorLoader.createEmpty(getContext());
        FragmentActivity fromCtx = getActivity();
        if (fromCtx != null) {
            if (isSectionType(EntityType.EVENT)) {
                loader = ((Event) item).querySponsors(fromCtx);
            } else if (isSectionType(EntityType.INDEX)) {
                loader = ((EventType) item).querySponsors(fromCtx);
            }
        }


        return loader;
    }

    @Override
    protected RowAdapter createAdapter() {
        // Stays null when there is no activity to build the adapter with, and that null is what
        // gets returned.
        TitleCursorAdapter adapter = null;
        if (getActivity() != null) {

            adapter = new TitleCursorAdapter(getActivity());
            adapter.setDetailsMode();
        }


        return adapter;
    }


}
