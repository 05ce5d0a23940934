package com.selbero.azimov.pin;

import android.os.Bundle;

import com.google.android.gms.maps.i;

/**
 * Custom pin map fragment
 */
public class MapPinFragment extends i {

    /**
     * Listener for map ready
     */
    private ReadyListener listener = null;

    /**
     * Callback raised once the fragment has run its creation step, so the map can be used.
     */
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
    public void d(Bundle savedInstanceState) {
        // The listener fires only if it was set before this call runs; setting it afterwards gets
        // no callback.
        super.d(savedInstanceState);

        if (listener != null) {
            listener.onReady();
        }
    }
    
    @Override
    public void k(Bundle outState) {
        super.k(outState);
    }

}
