/*
 * Feeds a Lead's first and last names into the name section it extends. Both getters cast item to
 * Lead, so this section works only for lead items.
 */
package com.selbero.azimov.sections;

import android.database.Cursor;

import com.selbero.azimov.interfaces.DetailsCallbacks;
import com.selbero.azimov.data.DataObject;
import com.selbero.azimov.favorites.Lead;

/**
 * Implementation of a text section.
 *
 */
public class TextSectionImpl extends AttendeeNameSection {

    /**
     * {@inheritDoc}
     */
    public TextSectionImpl(Cursor cursor, DetailsCallbacks callbacks, DataObject item) {
        super(cursor, callbacks, item);
    }

    @Override
    protected String getFirstNameText() {
        return ((Lead)item).getFirstName();
    }

    @Override
    public String getLastNameText() {
        return ((Lead)item).getLastName();
    }

}
