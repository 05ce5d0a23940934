/*
 * Reuses the venue row binding with no click listener and then adds a header through
 * bindTitleHeader, using the current headerText.
 */
package com.selbero.azimov.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;

import androidx.fragment.app.Fragment;

/**
 * Venue rows (see {@link VenueListAdapter}) under a list header shown above the first row, e.g.
 * the favorite or annotated venues.
 */
public class HeaderAdapter extends VenueListAdapter {

    /**
     * List header text; none is shown while it is empty
     */
    protected String headerText = null;

    public HeaderAdapter(Fragment fragment, Cursor cursor) {
        super(fragment, null, cursor);
    }

    /**
     * Takes effect on the next bind; nothing is refreshed here.
     */
    public void setHeaderText(String headerText) {
        this.headerText = headerText;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        super.bindView(view, context, cursor);
        bindTitleHeader(context, view, cursor, headerText);
    }
}
