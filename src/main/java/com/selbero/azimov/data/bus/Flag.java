package com.selbero.azimov.data.bus;

/**
 * Flag is a simple holder of one boolean
 */
public class Flag {

    /**
     * Mutable public field; whoever holds the instance may change it in place.
     */
    public boolean enabled;

    public Flag(boolean enabled) {
        this.enabled = enabled;
    }
}
