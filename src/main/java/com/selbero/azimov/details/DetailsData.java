/*
 * Contract for the state behind a details screen: the shown model, one header row and a list of
 * section rows. loadSections builds the rows that getSections returns, clearSections empties them
 * and detachSections drops them, and the options menu is filled from the same data.
 */
package com.selbero.azimov.details;

import android.view.Menu;

import com.selbero.azimov.data.DataObject;
import com.selbero.azimov.interfaces.DetailsRow;
import com.selbero.azimov.sections.HeaderSectionImpl;

import java.util.List;

/**
 * The data of a details screen: the model it shows, its header row and the section rows built
 * for it (implemented by menu/SectionManager).
 */
public interface DetailsData {

    /** Adds the screen's items to the options menu. */
    void populateMenu(Menu menu);

    /** Clears the content of every section. */
    void clearSections();

    /** Detaches every section and drops them. */
    void detachSections();

    /** The model the screen shows. */
    DataObject getUser();

    /** Builds the section rows for the model. */
    void loadSections();

    List<DetailsRow> getSections();

    String getTitle();

    /**
     * The header row of the screen, typed as the concrete header section.
     */
    HeaderSectionImpl getHeader();
}
