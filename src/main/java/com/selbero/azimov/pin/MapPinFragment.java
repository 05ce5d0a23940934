/*
 * A map fragment that calls one registered listener when its activity has been created. The
 * listener must be set before then, or that single notification is missed.
 */
package com.selbero.azimov.pin;

import android.os.Bundle;

import com.google.android.gms.maps.SupportMapFragment;

/**
 * Custom pin map fragment
 */
public class MapPinFragment extends SupportMapFragment {

    /**
     * Listener for map ready
     */
    private ReadyListener listener = null;

    public interface ReadyListener {
        void onReady();
    }

    /**
     * Set listener
     *
     * @param listener listener
     */
    public void setListener(ReadyListener listener) {
        this.listener = listener;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Called only once the activity is created; with no listener set, nothing happens.
        if (listener != null) {
            listener.onReady();
        }
    }
    
    @Override
    public void onViewStateRestored(Bundle outState) {
        super.onViewStateRestored(outState);
    }

}
