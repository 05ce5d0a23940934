/*
 * Hosts OverlayPickerFragment in a plain FrameLayout. On first creation it builds the fragment,
 * gives it a "/photo_pick" Nav stored as a Uri under the "navigation" argument, and places it into
 * the layout.
 */
package com.selbero.azimov.fragments;

import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import com.selbero.azimov.R;
import com.selbero.azimov.navigation.Nav;

/**
 * Lets the user pick a photo frame overlay (PostSourceFragment starts it when no overlay was
 * chosen): hosts {@link OverlayPickerFragment} with the "/photo_pick" navigation.
 */
public class OverlayPickerActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout layout = new FrameLayout(this);
        // The transaction below and a restored fragment both use this id to find their container.
        layout.setId(R.id.layout);
        setContentView(layout);

        // After a re-creation the fragment manager restores the picker itself.
        if (savedInstanceState == null) {
            OverlayPickerFragment picker = new OverlayPickerFragment();
            Bundle args = new Bundle();
            args.putParcelable("navigation", new Nav("/photo_pick").toUri());
            picker.setArguments(args);
            getSupportFragmentManager().beginTransaction().replace(R.id.layout, picker).commit();
        }
    }
}
