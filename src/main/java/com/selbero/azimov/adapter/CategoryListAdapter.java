/*
 * Binds one row per attendee category: it reads the serial, title and picture URL by column name,
 * tags the row with the serial, sets the title and shows the thumbnail only when a URL is present.
 * Every row uses the single-line layout.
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
 * Rows of attendee categories from a category query (columns _id, title, picture_url): the
 * category title and picture. Each row's tag is the category serial (Long).
 */
public class CategoryListAdapter extends RowAdapter {

    public CategoryListAdapter(Context context, View.OnClickListener listener) {
        // No cursor yet: rows arrive through changeCursor.
        super(context, null, listener);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        super.bindView(view, context, cursor);

        // Columns are looked up by name on each bind, so the query must supply _id, title and
        // picture_url.
        final long id = cursor.getLong(cursor.getColumnIndex("_id"));
        final String title = cursor.getString(cursor.getColumnIndex("title"));
        final String pictureUrl = cursor.getString(cursor.getColumnIndex("picture_url"));

        bindTag(view, id);

        setText((TextView) view.findViewById(R.id.title), title);

        ImageView thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
        // A null or empty URL hides the thumbnail, and the else branch shows it again, because a
        // recycled row view keeps the last row's visibility.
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
