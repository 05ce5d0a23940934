/*
 * Shows one row per serial in column 0 of the cursor, titled with the name of a Venue built from
 * that serial. Tapping a row passes that venue to ActionDispatcher.refreshEntity. The adapter
 * starts with no cursor and no shared listener, and each row sets its own click handler when it is
 * bound.
 */
package com.selbero.azimov.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.selbero.azimov.R;
import com.selbero.azimov.adapter.RowAdapter;
import com.selbero.azimov.data.Venue;
import com.selbero.azimov.util.ActionDispatcher;

/**
 * The rows of a venue's people/places section (sections/PeopleSection): one row per serial in
 * column 0 of the section's cursor (the venue's sub-venues), showing its name; a tap opens it.
 * (Not adapter.PeopleAdapter, the live-radar RecyclerView adapter.)
 */
public class PeopleAdapter extends RowAdapter {

    public PeopleAdapter(FragmentActivity activity) {
        super(activity, null, null);
    }

    @Override
    protected int getLayoutId(Cursor cursor) {
        return R.layout.people_row;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        super.bindView(view, context, cursor);
        final Venue venue = new Venue(cursor.getLong(0));
        ((TextView) view.findViewById(R.id.title)).setText(venue.getName());
        // The handler is replaced on every bind, so a recycled view opens the venue it now shows.
        view.setOnClickListener(v -> ActionDispatcher.refreshEntity(venue));
    }
}
