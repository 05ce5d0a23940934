/*
 * Receives the catalog event the user selected.
 */
package com.selbero.azimov.multievent;

import com.selbero.azimov.data.CatalogEvent;

public interface PidSelectionListener {

    void onPidSelected(CatalogEvent catalogEvent);
}
