package com.selbero.azimov.favorites;

import com.selbero.azimov.data.DataObject;

import java.util.Date;

/**
 * A dated data object item.
 */
public class TimedItem<T extends DataObject> {

    public final Date date;

    public final T item;

    public final int count;

    /**
     * Create a timed item for the data object and date, the current date if none is given
     */
    public TimedItem(
        Date date,
        T data,
        int count
    ) {
        // A null date means the time the item was created, so date is never null.
        if (date == null) {
            this.date = new Date();
        } else {
            this.date = date;
        }
        this.item = data;
        this.count = count;
    }
}
