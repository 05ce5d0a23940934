/*
 * Hosts the map as a child fragment. onCreateView builds a FrameLayout with id R.id.layout. On
 * first creation, onViewCreated places a MapRegionFragment carrying this fragment's arguments into
 * it.
 */
package com.selbero.azimov.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.selbero.azimov.R;

/**
 * The "/map" screen: a container that shows the map of the current map region
 * ({@link MapRegionFragment}) as its child, handing on its own navigation arguments.
 */
public class MultiEventHostFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout layout = new FrameLayout(inflater.getContext());
        // The id lets the child transaction find this container and lets a restored child be put
        // back into it.
        layout.setId(R.id.layout);
        return layout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // After a re-creation the child fragment manager restores the map itself.
        if (savedInstanceState == null) {
            MapRegionFragment map = new MapRegionFragment();
            map.setArguments(getArguments());
            getChildFragmentManager().beginTransaction().replace(R.id.layout, map).commit();
        }
    }
}
