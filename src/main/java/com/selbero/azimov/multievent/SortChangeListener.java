/*
 * Told the new sort value, as an int, when the sort changes.
 */
package com.selbero.azimov.multievent;

public interface SortChangeListener {

    void onSortChanged(int sort);
}
