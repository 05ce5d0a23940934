/*
 * Lists the tickets of an event. onCreateLoader supplies the event's ticket query, and
 * createAdapter supplies a TicketCursorAdapter bound to the same item.
 */
package com.selbero.azimov.sections;

import android.database.Cursor;
import android.os.Bundle;

import androidx.loader.content.Loader;

import com.selbero.azimov.adapter.RowAdapter;
import com.selbero.azimov.adapter.TicketCursorAdapter;
import com.selbero.azimov.data.DataObject;
import com.selbero.azimov.data.Event;
import com.selbero.azimov.interfaces.DetailsCallbacks;
import com.selbero.azimov.model.EntityType;

public class EventDetailSection extends BaseSection {
    public EventDetailSection(Cursor cursor, DetailsCallbacks host, DataObject item) {
        super(cursor, host, item);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Only event-type sections have a ticket query; any other section type gets a null loader.
        if (isSectionType(EntityType.EVENT)) {
            return ((Event) item).queryTickets(getContext());
        }

        return null;
    }

    @Override
    protected RowAdapter createAdapter() {
        return new TicketCursorAdapter(getActivity(), item);
    }
}
