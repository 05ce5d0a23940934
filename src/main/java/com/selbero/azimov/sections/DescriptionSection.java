/*
 * Builds a single padded text view with the meeting's description, and for persisted meetings
 * appends an attendee list from MeetingAttendees, keyed by the item's serial. getEvent and getItem
 * both return the item cast to Meeting.
 */
package com.selbero.azimov.sections;


import com.selbero.azimov.R;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.selbero.azimov.data.DataObject;
import com.selbero.azimov.data.Meeting;
import com.selbero.azimov.interfaces.DetailsCallbacks;
import com.selbero.azimov.menu.MeetingAttendees;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.view.AzimovTextView;

public class DescriptionSection extends DetailsSection {

    public DescriptionSection(Cursor cursor, DetailsCallbacks listener, DataObject item) {
        super(cursor, listener, item);
    }

    @Override
    protected boolean shouldAddDecorations() {
        return true;
    }

    @Override
    public com.selbero.azimov.data.DataObject getItem() {
        return getEvent();
    }

    @Override
    protected View createView(ViewGroup container) {
        final TextView textView = new AzimovTextView(container.getContext());

        textView.setTextColor(ContextCompat.getColor(container.getContext(),
                R.color.details_row_title_textColor));

        MeetingAttendees attendees = new MeetingAttendees(String.valueOf(item.getSerial()));

        String desc = getEvent().getDescriptionText();

        if (getEvent().isPersisted()) {
            // The newline separates the attendees from a non-empty description; with an empty
            // description the attendee block starts at the top. Example: "Agenda" becomes
            // "Agenda\nAttendees:\n" followed by the attendee text.
            if (desc.length() > 0) {
                desc += "\n";
            }

            desc += "Attendees:\n" + attendees.describe();
        }

        textView.setText(desc);

        // Five units converted by Util.toDimensionPx, applied equally to all four sides.
        int padding = Util.toDimensionPx(5);

        textView.setPadding(padding, padding, padding, padding);

        return textView;
    }

    public Meeting getEvent() {
        return (Meeting) this.item;
    }
}
