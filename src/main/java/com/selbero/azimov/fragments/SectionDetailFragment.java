/*
 * Builds a centred vertical layout from its arguments: an optional picture from a drawable
 * resource id above a text title. The view is filled once, in onCreateView.
 */
package com.selbero.azimov.fragments;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

/**
 * Placeholder of a live section (sections/FragmentSection) while its live content can't be shown
 * (not logged in, no attendee database): the section's picture ("KEY_PICTURE_RES_ID") above its
 * title ("KEY_TITLE"), centred.
 */
public class SectionDetailFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without arguments an empty Bundle is read instead, so the id comes out as 0 and the
        // title as null.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        LinearLayout layout = new LinearLayout(inflater.getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);

        int pictureResId = args.getInt("KEY_PICTURE_RES_ID");
        // 0 is never a valid resource id, so it means no picture and only the title shows.
        if (pictureResId != 0) {
            ImageView picture = new ImageView(inflater.getContext());
            picture.setImageResource(pictureResId);
            layout.addView(picture);
        }

        TextView title = new TextView(inflater.getContext());
        title.setGravity(Gravity.CENTER);
        title.setText(args.getString("KEY_TITLE"));
        layout.addView(title);
        return layout;
    }
}
