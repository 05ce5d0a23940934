/*
 * Stand-in for Google Maps (com.google.android.gms:play-services-maps), which is not served here.
 * Only the members the app calls; the map renderer does no real work, it just lets the code run.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/** A fragment showing an empty MapView. */
public class SupportMapFragment extends Fragment {

    private MapView mapView;

    public static SupportMapFragment newInstance() {
        return new SupportMapFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // a map handed out before the view was created stays the fragment's map
        if (mapView == null || mapView.getParent() != null) {
            mapView = new MapView(inflater.getContext());
        }
        return mapView;
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        // Fires at once and makes the view early if needed, where the real fragment waits until
        // its view exists.
        if (mapView == null) {
            mapView = new MapView(requireContext());
        }
        mapView.getMapAsync(callback);
    }
}
