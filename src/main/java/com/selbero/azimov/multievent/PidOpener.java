/*
 * Callback that opens a chosen catalog event.
 */
package com.selbero.azimov.multievent;

import com.selbero.azimov.data.CatalogEvent;

public interface PidOpener {

    void openPid(CatalogEvent pid);
}
