/*
 * Offers two photo frames to choose from. A frame's image and its button share one listener. A tap
 * posts a navigation to /choose_post_source whose bundle carries that frame's drawable id under
 * the key "overlay".
 */
package com.selbero.azimov.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.selbero.azimov.R;
import com.selbero.azimov.navigation.Nav;
import com.selbero.azimov.util.ActionDispatcher;

public class OverlayPickerFragment extends AbstractScreenFragment {

    /**
     * The two listeners differ only in the drawable id; the bundle is copied into the Nav before
     * ActionDispatcher posts it, so the next screen receives the chosen overlay.
     */
    private View.OnClickListener frameOneListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Bundle photoBundle = new Bundle();
            photoBundle.putInt("overlay", R.drawable.photoapp_frame_1);
            Nav nav = new Nav("/choose_post_source");
            nav.copyBundle(photoBundle);
            ActionDispatcher.post(nav);
        }
    };
    private View.OnClickListener frameTwoListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Bundle photoBundle = new Bundle();
            photoBundle.putInt("overlay", R.drawable.photoapp_frame_2);
            Nav nav = new Nav("/choose_post_source");
            nav.copyBundle(photoBundle);
            ActionDispatcher.post(nav);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pick_overlay, container, false);

        ImageButton androidToggleInput = (ImageButton) view.findViewById(R.id.SkyAndGrassButton);
        ImageView androidImageView = (ImageView) view.findViewById(R.id.SkyAndGrassImageView);

        // A tap on either the image or the button picks frame one.
        androidImageView.setOnClickListener(frameOneListener);
        androidToggleInput.setOnClickListener(frameOneListener);

        ImageButton iosToggleInput = (ImageButton) view.findViewById(R.id.SerpentButton);
        ImageView iosImageView = (ImageView) view.findViewById(R.id.SerpentImageView);

        // The Serpent views are wired to the second frame's listener in the same way.
        iosToggleInput.setOnClickListener(frameTwoListener);
        iosImageView.setOnClickListener(frameTwoListener);
        return view;
    }

    /**
     * Both overrides below only call the superclass.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
    
}
