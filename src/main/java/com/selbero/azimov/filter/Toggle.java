package com.selbero.azimov.filter;

/**
 * Message carrying an enabled state
 */
public class Toggle {

    /**
     * Fixed at construction.
     */
    public final boolean enabled;

    /**
     * Construct with enabled state
     * 
     * @param enabled 
     */
    public Toggle(boolean enabled) {
        this.enabled = enabled;
    }
    
}
