/*
 * Wraps one row of an event cursor as a list row. The constructor snapshots the current row, its
 * start time and its _ID, and getView later binds that snapshot through an EventAdapter. The
 * adapter is held weakly, and a tap on the row's content layout hands the stored Event to
 * ActionDispatcher.refreshEntity.
 */
package com.selbero.azimov.navigation;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.provider.BaseColumns;
import android.view.View;

import com.selbero.azimov.R;
import com.selbero.azimov.Controller;
import com.selbero.azimov.adapter.EventAdapter;
import com.selbero.azimov.data.Event;
import com.selbero.azimov.interfaces.MeetingRowSource;
import com.selbero.azimov.util.ActionDispatcher;
import com.selbero.azimov.util.SqliteDB;

import java.lang.ref.WeakReference;
import java.util.Date;

public class CursorItem implements MeetingRowSource {

    private final WeakReference<EventAdapter> viewFactoryRef;
    private Cursor cursorRow;
    private Date date;
    private final Event event;
    private Context context = Controller.getContext();

    public CursorItem(Cursor b, EventAdapter viewFactory) {
        viewFactoryRef = new WeakReference<EventAdapter>(viewFactory);
        date = SqliteDB.getDate(b, b.getColumnIndex("time_start"));

        // Each column is read with getString into a one-row MatrixCursor, so the snapshot stays
        // usable after the source cursor moves or closes; moveToFirst puts it on that single row
        // for binding.
        MatrixCursor tempCursor = new MatrixCursor(b.getColumnNames());
        Object[] columnValues = new Object[b.getColumnCount()];
        for (int index = 0; index < b.getColumnCount(); index++) {
            columnValues[index] = b.getString(index);
        }
        tempCursor.addRow(columnValues);
        tempCursor.moveToFirst();

        cursorRow = tempCursor;
        event = new Event(b.getInt(b.getColumnIndex(BaseColumns._ID)));
    }

    /*
     * (non-Javadoc)
     * @see com.selbero.azimov.interfaces.MeetingRowSource
     * #getRowView(android.view.View)
     */
    @Override
    public View getView(View recycled) {
        EventAdapter adapter = viewFactoryRef.get();
        // Once the adapter has been collected, an empty View is returned instead.
        if (adapter == null) {
            return new View(Controller.getContext());
        }

        // A recycled view is reused only if it carries the view-holder tag; otherwise the adapter
        // makes a new one.
        if (recycled == null
                || recycled.getTag(R.id.tag_view_holder_id) == null) {
            recycled = adapter.newView(context, cursorRow, null);
        }

        // Binding is skipped when the snapshot has only one column.
        if (cursorRow.getColumnCount() > 1) {
            adapter.bindView(recycled, context, cursorRow);
        }

        recycled.findViewById(R.id.content_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickItem(v);
            }
        });
        return recycled;
    }

    /**
     * Handle clicking on an item
     *
     * @param v the view
     */
    private void onClickItem(View v) {
        // invoke the app action
        ActionDispatcher.refreshEntity(event);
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
