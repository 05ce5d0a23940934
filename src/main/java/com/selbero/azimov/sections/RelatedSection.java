/*
 * Shows the subvenues of the item's venue as a list of Venue objects handed to ListBaseSection.
 * createAdapter starts the loader instead of building an adapter. onLoadFinished turns each cursor
 * row into a Venue, stores the list in items and calls refreshView, or hides the view when no
 * venue results.
 */
package com.selbero.azimov.sections;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;

import androidx.loader.content.Loader;

import com.selbero.azimov.data.DataObject;
import com.selbero.azimov.data.Venue;
import com.selbero.azimov.interfaces.DetailsCallbacks;
import com.selbero.azimov.util.ModelUtils;

import java.util.ArrayList;
import java.util.List;

public class RelatedSection extends ListBaseSection {

    public RelatedSection(Cursor cursor, DetailsCallbacks host, DataObject item) {
        super(cursor, host, item);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        Loader<Cursor> loader = null;

        // Items that ModelUtils cannot map to a venue get a null loader, and their view is hidden
        // if it has already been built.
        Venue venue = ModelUtils.toVenue(item);
        if (venue != null) {
            loader = venue.getSubvenuesCursorLoader(getContext());
        } else {
            if (view != null) {
                view.setVisibility(View.GONE);
            }
        }


        return loader;

    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

        List<Venue> venueList = new ArrayList<>();
        // Rows are read from the first row; column 0 holds the venue serial.
        if (data != null && data.getCount() > 0) {
            // Rewinding to -1 makes moveToNext start at row 0 even if the cursor was read before.
            data.moveToPosition(-1);
            while (data.moveToNext()) {
                long serial = data.getLong(0);
                // A serial of -1 is skipped; for example, rows with serials 5, -1 and 8 give two
                // venues.
                if (serial != -1L) {
                    venueList.add(new Venue(serial));
                }
            }
        }


        // Nothing changes before the view exists; items is only replaced when at least one venue
        // was found, so an empty result just hides the view.
        if (view != null) {

            if (venueList.isEmpty()) {
                view.setVisibility(View.GONE);
            } else {
                view.setVisibility(View.VISIBLE);
                items = venueList;
                refreshView();
            }
        }


    }

    @Override
    protected void createAdapter() {
        initLoader();
    }
}
