/*
 * Header section for a meeting: the parent header binding runs first, then the name and subtitle
 * views are filled from the wrapped item. getItem and getEvent both return that item cast to
 * Meeting, so an item of another type fails with a ClassCastException the first time either is
 * called.
 */
package com.selbero.azimov.sections;


import com.selbero.azimov.R;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import com.selbero.azimov.data.DataObject;
import com.selbero.azimov.data.Meeting;
import com.selbero.azimov.interfaces.DetailsCallbacks;
import com.selbero.azimov.types.HeaderType;

public class AttendeeHeaderSection extends HeaderSectionImpl {

    public AttendeeHeaderSection(
            Cursor cursor, DetailsCallbacks listener, DataObject item) {
        super(cursor, listener, item);
    }

    @Override
    public com.selbero.azimov.data.DataObject getItem() {
        return getEvent();
    }

    @Override
    protected View bindHeaderViews(HeaderType detailsSectionType, View header, int placeholderResId) {
        // The view returned by the parent binding is used from here on, so the lookups below run
        // against the header it supplies.
        header = super.bindHeaderViews(detailsSectionType, header, placeholderResId);

        TextView nameTextView = (TextView) header.findViewById(R.id.header_name);
        TextView subtitleTextView = (TextView) header.findViewById(R.id.subtitle);

        // Set name and subtitle
        nameTextView.setText(getEvent().getName());
        subtitleTextView.setText(getEvent().getDescriptionText());

        return header;
    }

    public Meeting getEvent() {
        return (Meeting) item;
    }
}
