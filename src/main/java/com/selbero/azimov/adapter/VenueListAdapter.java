/*
 * Binds venue rows in the two-line layout. The serial read from column 0 builds a Venue, whose
 * name, street and picture URL fill the title, subtitle and thumbnail. Unlike the category
 * adapters, the thumbnail is always shown, and the venue placeholder is passed to loadImage.
 */
package com.selbero.azimov.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.selbero.azimov.R;
import com.selbero.azimov.data.Venue;
import com.selbero.azimov.util.ViewUtils;
import com.selbero.azimov.util.ViewUtils.PlaceholderType;

/**
 * Rows of venues from a venue query whose first column is the venue serial (_id): the venue's
 * name, street and picture. Each row's tag is the venue serial (Long).
 */
public class VenueListAdapter extends RowAdapter {

    public VenueListAdapter(Fragment fragment, View.OnClickListener listener, Cursor cursor) {
        // The fragment's activity becomes the adapter's context, so the fragment must already be
        // attached.
        super(fragment.getActivity(), cursor, listener);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        super.bindView(view, context, cursor);

        // Only column 0 is read, so any query works as long as the serial comes first.
        final long serial = cursor.getLong(0);
        final Venue venue = new Venue(serial);

        bindTag(view, serial);

        setText((TextView) view.findViewById(R.id.title), venue.getName());
        setText((TextView) view.findViewById(R.id.subtitle), venue.getStreet());

        ImageView thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
        setVisible(thumbnail, true);
        loadImage(thumbnail, venue.getPictureUrl(), ViewUtils.getPlaceholder(context, PlaceholderType.VENUE));
    }

    @Override
    protected int getLayoutId(Cursor cursor) {
        return R.layout.row_2lines;
    }
}
