/*
 * Lists event types linked to the item in details-mode rows. These are the child event types for
 * an event type, the event types of a venue, or the linked event types of an event.
 */
package com.selbero.azimov.sections;

import android.database.Cursor;
import android.os.Bundle;

import androidx.loader.content.Loader;

import com.selbero.azimov.adapter.EventTypeRowAdapter;
import com.selbero.azimov.adapter.RowAdapter;
import com.selbero.azimov.data.DataObject;
import com.selbero.azimov.data.Event;
import com.selbero.azimov.data.EventType;
import com.selbero.azimov.data.Venue;
import com.selbero.azimov.interfaces.DetailsCallbacks;

public class LinkSection extends BaseSection {

    public LinkSection(Cursor cursor, DetailsCallbacks host, DataObject item) {
        super(cursor, host, item);
    }


    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        // Returns null for any item that is not an EventType, a Venue or an Event.
        Loader<Cursor> loader = null;

        if (item instanceof EventType) {
            loader = ((EventType) item).queryAllChildren(getContext());
        } else if (item instanceof Venue) {
            loader = ((Venue) item).getEventTypesLoader(getContext());
        } else if (item instanceof Event) {
            // a session lists its linked event types (speakers, exhibitors)
            loader = ((Event) item).queryList(getContext());
        }


        return loader;
    }

    @Override
    protected RowAdapter createAdapter() {
        // Details mode is set before the adapter is handed back, so rows use the same styling as
        // the other details sections.
        EventTypeRowAdapter adapter = new EventTypeRowAdapter(getActivity(), "");
        adapter.setDetailsMode();
        return adapter;
    }

}
