/*
 * Wraps one final Trigger reference; the import makes it the pritelor Trigger, not this package's
 * Trigger class.
 */
package com.selbero.azimov.filter;

import com.pritelor.trigger.Trigger;

/**
 * Holds a trigger reference
 */
public class DetailHolder {
    
    public final Trigger ref;
    
    public DetailHolder(Trigger ref) {
        this.ref = ref;
    }
    
    
}
