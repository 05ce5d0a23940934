package com.selbero.azimov.filter;

import com.pritelor.beacon.BeaconAction;

/**
 * Holds a beacon action reference
 */
public class EventHolder {
    
    /**
     * Fixed at construction and may be null.
     */
    public final BeaconAction ref;
    
    public EventHolder(BeaconAction ref) {
        this.ref = ref;
    }
    
}
