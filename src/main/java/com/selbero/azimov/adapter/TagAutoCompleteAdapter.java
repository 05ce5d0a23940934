/*
 * Adapts a cursor of tag names for an autocomplete dropdown, building an AttendeeTag from the
 * cursor's first column both to show each row and to return it as the selected item.
 */
package com.selbero.azimov.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.selbero.azimov.R;
import com.selbero.azimov.interfaces.Tag;
import com.selbero.azimov.navigation.AttendeeTag;

public class TagAutoCompleteAdapter extends CursorAdapter {

    /**
     * Constructor
     * @param context the context
     */
    public TagAutoCompleteAdapter(Context context, Cursor c) {
        super(context, c);
    }

    /**
     * Create the tag from the cursor data
     * @param c the cursor
     * @return the tag
     */
    protected Tag createTag(Cursor c) {
        // Only column 0 is read, so the cursor must put the tag name first.
        String name = c.getString(0);
        return new AttendeeTag(name);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        Tag tag = createTag(cursor);
        ((TextView) view.findViewById(R.id.txt_tag_name)).setText(tag.getName());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Object getItem(int position) {
        // Returns a Tag rather than the cursor, so whoever takes the selected item receives a
        // ready tag. It moves the adapter's shared cursor to the requested position to build it.
        Cursor c = getCursor();
        c.moveToPosition(position);
        return createTag(c);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        final LayoutInflater inflater = LayoutInflater.from(context);
        return inflater.inflate(R.layout.row_auto_complete, parent, false);
    }
}
