/*
 * Holds one FinishCallback passed to the constructor; the private field is never reassigned, so
 * getTarget returns that same reference.
 */
package com.selbero.azimov.filter;

/**
 * Target related data
 */
public class TargetHolder {
    
    private com.selbero.azimov.interfaces.FinishCallback target;

    public TargetHolder(com.selbero.azimov.interfaces.FinishCallback target) {
        this.target = target;
    }

    /**
     * Return the target
     * 
     * @return 
     */
    public com.selbero.azimov.interfaces.FinishCallback getTarget() {
        return target;
    }
}
