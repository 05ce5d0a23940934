package com.selbero.azimov.interfaces;

import android.view.View;

import java.util.Date;

/**
 * An item of a dated list (a meeting, a date header ...) that builds its own row view.
 */
public interface MeetingRowSource {
    /**
     * @param recycled a row view to reuse, or null
     * @return the row view
     */
    View getView(View recycled);

    /** The date the item is sorted and grouped by. */
    Date getDate();
}
