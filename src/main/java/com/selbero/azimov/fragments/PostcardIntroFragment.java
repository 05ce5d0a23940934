/*
 * Inflates an intro overlay and wires its one button to post a Nav for "/photo_pick" through
 * ActionDispatcher, so navigation is handled by whatever consumes dispatched actions rather than
 * by this fragment.
 */
package com.selbero.azimov.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.selbero.azimov.R;
import com.selbero.azimov.navigation.Nav;
import com.selbero.azimov.util.ActionDispatcher;

/**
 * Intro overlay for postcards that opens the photo picker.
 */
public class PostcardIntroFragment extends AbstractScreenFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view to the
        // container itself.
        View result = inflater.inflate(R.layout.fragment_postcard_intro_overlay, container, false);
        Button getStartedButton = (Button) result.findViewById(R.id.get_started);
        getStartedButton.setOnClickListener(getStartedListener);
        return result;
    }

    /**
     * The listener is built when the fragment is constructed, so it is already set when
     * onCreateView binds it.
     */
    private View.OnClickListener getStartedListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ActionDispatcher.post(new Nav("/photo_pick"));
        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Returning true asks AbstractScreenFragment to apply its default background behind the
     * overlay.
     */
    @Override
    protected boolean usesDefaultBackground() {
        return true;
    }
}
