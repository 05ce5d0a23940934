package com.selbero.azimov.filter;

public class SwitchState {
    
    /**
     * Fixed at construction.
     */
    public final boolean enabled;

    /**
     * Create with enabled state
     * 
     * @param enabled 
     */
    public SwitchState(boolean enabled) {
        this.enabled = enabled;
    }
    
}
