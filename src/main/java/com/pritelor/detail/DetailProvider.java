/*
 * Contract for a detail screen: beyond the ScreenSpec members, it builds the cursor mapper and
 * presenter for a details view, resolves display styles by name and exposes the section registry.
 */
package com.pritelor.detail;

import com.pritelor.screen.ScreenSpec;
import com.selbero.azimov.interfaces.DetailsCallbacks;
import com.selbero.azimov.details.DetailsData;
import com.selbero.azimov.factory.CursorMapper;
import com.selbero.azimov.data.DataObject;
import com.selbero.azimov.data.DetailsDisplayQueries;

public interface DetailProvider extends ScreenSpec {
    CursorMapper createDetailsSection(DataObject dataObject, DetailsCallbacks detailsCallbacks);

    DetailsData createPresenter(DetailsCallbacks detailsCallbacks);

    DetailsDisplayQueries.StyleHolder getDisplayStyle(String style);

    DetailSectionRegistry getSectionRegistry();
}
