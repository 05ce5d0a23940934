/*
 * Mapper subclass that keeps the inherited row building and overrides only the header hook,
 * returning an AttendeeNameSection built from the stored data, callbacks and provider.
 */
package com.selbero.azimov.sections;

import com.pritelor.detail.DetailProvider;
import com.selbero.azimov.data.DataObject;
import com.selbero.azimov.factory.CursorMapper;
import com.selbero.azimov.interfaces.DetailsCallbacks;

/**
 * Builds the rows of the attendee editor (EditAttendeeController): the default rows, with the
 * editable name section as the header.
 */
public class AttendeeSectionFactory extends CursorMapper {

    public AttendeeSectionFactory(DataObject dataObject, DetailsCallbacks callbacks,
                                  DetailProvider provider) {
        // The three values go to CursorMapper, whose data, callbacks and provider fields
        // createComponent reads.
        super(dataObject, callbacks, provider);
    }

    @Override
    protected HeaderSectionImpl createComponent() {
        // The name section collects the edited name fields when the form is saved.
        return new AttendeeNameSection(data, callbacks, provider);
    }
}
