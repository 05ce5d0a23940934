package com.selbero.azimov.filter;

/**
 * Runs an optional action
 */
public class Trigger {
    
    /**
     * Nothing in this class sets the action, so fire does nothing unless it is assigned elsewhere.
     */
    private Runnable action;

    /**
     * Run the action if one is set
     */
    public void fire() {
        if(action!=null) {
            action.run();
        }
    }
}
