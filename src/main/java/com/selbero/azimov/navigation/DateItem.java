/*
 * Supplies a date header row for the meeting list. getView builds a header showing the formatted
 * date, with side padding of 5 converted by Util.toDimensionPx once at construction, and getDate
 * returns the same date.
 */
package com.selbero.azimov.navigation;

import android.view.View;

import com.selbero.azimov.Controller;
import com.selbero.azimov.interfaces.MeetingRowSource;
import com.selbero.azimov.util.DateUtil;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.util.ViewUtils;

import java.util.Date;

public class DateItem implements MeetingRowSource {

    private Date date;
    private int padding = Util.toDimensionPx(5);

    public DateItem(Date date) {
        this.date = date;
    }

    /*
     * (non-Javadoc)
     * @see com.selbero.azimov.interfaces.MeetingRowSource
     * #getRowView(android.view.View)
     */
    @Override
    public View getView(View recycled) {
        // Only the recycled view's context is passed on, with the app context used when there is
        // no recycled view.
        return ViewUtils.HeaderBuilder.create(recycled != null ? recycled.getContext() : Controller.getContext(),
                DateUtil.formatDatabaseWithPreference(date))
                .setSidePadding(padding)
                .build();

    }

    /*
     * (non-Javadoc)
     * @see com.selbero.azimov.interfaces.MeetingRowSource
     * #getDate()
     */
    @Override
    public Date getDate() {
        return date;
    }
}
