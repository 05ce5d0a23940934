/*
 * Binds category rows the same way as the attendee category list, except that the picture column
 * is optional. The name is read by column name, and the picture URL only when the cursor has a
 * picture_url column. The type passed in is kept in a protected field. The three-argument
 * constructor leaves the click listener null.
 */
package com.selbero.azimov.adapter;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selbero.azimov.R;

/**
 * Rows of a category list (event, event type or venue categories) from a category query
 * (columns _id, num_events, name, picture_url, sort order, children[, left_image_url]): the
 * category name and picture. Each row's tag is the category serial (Long).
 */
public class EventListItem extends RowAdapter {

    /**
     * The category type listed ("event", "event_category", "venue_category", ...)
     */
    protected final String type;

    /**
     * Creates the adapter with no click listener.
     */
    public EventListItem(Context context, Cursor cursor, String type) {
        this(context, cursor, null, type);
    }

    public EventListItem(Context context, Cursor cursor, View.OnClickListener listener, String type) {
        super(context, cursor, listener);
        this.type = type;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        super.bindView(view, context, cursor);

        final long id = cursor.getLong(cursor.getColumnIndex("_id"));
        final String name = cursor.getString(cursor.getColumnIndex("name"));
        // getColumnIndex returns -1 when picture_url is absent, so such cursors give a null URL
        // and a hidden thumbnail instead of a failed read.
        final int pictureIndex = cursor.getColumnIndex("picture_url");
        final String pictureUrl = pictureIndex >= 0 ? cursor.getString(pictureIndex) : null;

        bindTag(view, id);

        setText((TextView) view.findViewById(R.id.title), name);

        ImageView thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
        if (TextUtils.isEmpty(pictureUrl)) {
            setVisible(thumbnail, false);
        } else {
            setVisible(thumbnail, true);
            loadImage(thumbnail, pictureUrl, null);
        }
    }

    @Override
    protected int getLayoutId(Cursor cursor) {
        return R.layout.row_1line;
    }
}
