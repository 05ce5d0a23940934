/*
 * Binds each attendee cursor row into a two-line layout through the RowAdapter helpers. The title
 * is built from the name parts, then come the subtitle, a thumbnail with an attendee placeholder,
 * and the row tag. The adapter starts without a cursor, and the header text set through
 * setHeaderText is handed over on every bind. A header change therefore shows only on rows bound
 * after it.
 */
package com.selbero.azimov.adapter;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selbero.azimov.R;
import com.selbero.azimov.util.ViewUtils;
import com.selbero.azimov.util.ViewUtils.PlaceholderType;

/**
 * Rows of attendees from an attendee query (columns _id, first_name, last_name, picture_url,
 * subtitle): name, subtitle and picture, with an optional header above the first row. Each row's
 * tag is the attendee serial (Long).
 */
public class AttendeeListAdapter extends RowAdapter {

    /**
     * List header text, shown above the first row when set
     */
    protected String headerText = null;

    public AttendeeListAdapter(Context context) {
        this(context, null);
    }

    /**
     * A null listener is passed on when the one-argument constructor is used.
     */
    public AttendeeListAdapter(Context context, View.OnClickListener listener) {
        // No cursor yet: rows arrive through swapCursor / changeCursor.
        super(context, null, listener);
    }

    public void setHeaderText(String headerText) {
        this.headerText = headerText;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        super.bindView(view, context, cursor);

        // Columns are read by name, so the query must return all five: _id, first_name, last_name,
        // picture_url and subtitle.
        final long id = cursor.getLong(cursor.getColumnIndex("_id"));
        final String firstName = cursor.getString(cursor.getColumnIndex("first_name"));
        final String lastName = cursor.getString(cursor.getColumnIndex("last_name"));
        final String picUrl = cursor.getString(cursor.getColumnIndex("picture_url"));
        final String subtitle = cursor.getString(cursor.getColumnIndex("subtitle"));

        // Runs before the tag and texts are set, with the current header text, which is null until
        // setHeaderText is called.
        bindTitleHeader(context, view, cursor, headerText);

        // The tag is the row id read above, so a click listener can get the attendee back from the
        // view.
        bindTag(view, id);

        // An empty name part is left out with its space. For example, first "Ana" and last null
        // give "Ana " and then "Ana" after the trim; both empty give "".
        String title = (TextUtils.isEmpty(firstName) ? "" : firstName + " ") + (TextUtils.isEmpty(lastName) ? "" : lastName);
        setText((TextView) view.findViewById(R.id.title), title.trim());
        setText((TextView) view.findViewById(R.id.subtitle), subtitle);

        ImageView picView = (ImageView) view.findViewById(R.id.thumbnail);
        // Made visible on every bind, so a reused row view always shows the thumbnail.
        setVisible(picView, true);
        loadImage(picView, picUrl, ViewUtils.getPlaceholder(context, PlaceholderType.ATTENDEE));
    }

    @Override
    protected int getLayoutId(Cursor cursor) {
        // Every row uses the same two-line layout, whatever the cursor holds.
        return R.layout.row_2lines;
    }
}
