/*
 * Binds attendee rows from a cursor into grid cells showing a picture and full name, and posts the
 * attendee through ActionDispatcher on click. The cursor starts null, and MyNetworkFragment
 * supplies it later through swapCursor.
 */
package com.selbero.azimov.game;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;
import androidx.fragment.app.Fragment;

import com.selbero.azimov.R;
import com.selbero.azimov.data.EventAttendee;
import com.selbero.azimov.util.ActionDispatcher;
import com.selbero.azimov.util.ImageUtils;
import com.selbero.azimov.util.ViewUtils;

public class NetworkAttendeeAdapter extends CursorAdapter {
    private final Fragment fragment;

    public NetworkAttendeeAdapter(Fragment fragment) {
        // Flags of 0 register no automatic requery or content observer on the cursor.
        super(fragment.getContext(), null, 0);

        this.fragment = fragment;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context)
                .inflate(R.layout.game_my_network_attendee, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        View.OnClickListener click = null;

        // The last row is the padding row that MyNetworkFragment appends to non-empty results.
        // Visibility and the click listener are set in both branches, so a recycled cell never
        // keeps a previous row's state.
        if (cursor.getPosition() == getCount() - 1) { // Last position = empty holder
            view.setVisibility(View.INVISIBLE); // INVISIBLE = hide, but keep the layout space
        } else {
            view.setVisibility(View.VISIBLE);

            // Columns are read by index, so both the query and the padding row must keep this
            // order.
            final long attendeeId = cursor.getLong(0);
            final String firstName = cursor.getString(1);
            final String lastName = cursor.getString(2);
            final String imageUrl = cursor.getString(3);
            final String subtitle = cursor.getString(4);

            // Image
            final ImageView image = view.findViewById(R.id.game_my_network_attendee_picture);
            ImageUtils.ImageLoader
                    .load(image, imageUrl)
                    .placeholder(ViewUtils.PlaceholderType.ATTENDEE)
                    .into();

            // Name
            final TextView name = view.findViewById(R.id.game_my_network_attendee_name);
            name.setText(firstName + " " + lastName);

            // Only the id is captured; each click builds an EventAttendee from it and posts that
            // for dispatch.
            click = v -> ActionDispatcher.post(new EventAttendee(attendeeId));
        }

        view.setOnClickListener(click);
    }
}
