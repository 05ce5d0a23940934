package com.selbero.azimov.model;

import android.view.View;
import android.view.ViewGroup;

import com.selbero.azimov.navigation.ScheduleItem;

/**
 * Renders a ticket schedule item (TicketStatusView): builds its row inside a container, or binds
 * an existing row to an item.
 */
public interface ViewBinder {

    /** Builds the row for the item inside the container and returns it. */
    View createView(ScheduleItem item, ViewGroup container);

    /** Shows the item in the given row. */
    void bindView(ScheduleItem item, View view);
}
