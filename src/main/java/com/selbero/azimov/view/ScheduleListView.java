/*
 * Extends the inherited list with one addition: scrolling to a row given by its adapter position.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListAdapter;

/**
 * The list of one schedule day, which can be scrolled to a row (e.g. the session closest to now).
 */
public class ScheduleListView extends AzimovAdListView<ListAdapter> {

    public ScheduleListView(Context context) {
        super(context);
    }

    public ScheduleListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScheduleListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Puts the given adapter row at the top of the list.
     */
    public void scrollToRow(int row) {
        // Header views fill the first list positions, so their count is added. Row 3 with one
        // header selects position 4.
        listView.setSelection(row + listView.getHeaderViewsCount());
    }
}
