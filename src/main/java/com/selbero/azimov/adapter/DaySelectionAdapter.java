/*
 * Lists the day choices and checks the one whose serial equals selectedDay, which the owner can
 * change through setSelectedDay; the adapter starts with no cursor.
 */
package com.selbero.azimov.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import com.selbero.azimov.R;

/**
 * Rows of the schedule filter's day (top filter) choices, from a top filter query (columns _id,
 * name, color, picture_url): the name, with a checkmark on the selected one. Each row's tag is
 * the choice's serial (Integer).
 */
public class DaySelectionAdapter extends RowAdapter {

    private long selectedDay;

    public DaySelectionAdapter(Context context, View.OnClickListener listener, long selectedDay) {
        // No cursor yet: rows arrive through changeCursor.
        super(context, null, listener);
        this.selectedDay = selectedDay;
    }

    /**
     * This only stores the value, so rows already on screen keep their old checkmark until they
     * are bound again.
     */
    public void setSelectedDay(long selectedDay) {
        this.selectedDay = selectedDay;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        super.bindView(view, context, cursor);

        final int serial = cursor.getInt(cursor.getColumnIndex("_id"));
        final String name = cursor.getString(cursor.getColumnIndex("name"));

        bindTag(view, serial);

        setText((TextView) view.findViewById(R.id.title), name);
        // The int serial is widened to long for the comparison, so with selectedDay 3 only the row
        // with serial 3 shows the checkmark.
        setVisible(view.findViewById(R.id.checkmark), serial == selectedDay);
    }

    @Override
    protected int getLayoutId(Cursor cursor) {
        return R.layout.row_title_checkmark;
    }
}
