package com.selbero.azimov.filter;

/**
 * Target related data
 */
public class TargetHolder {
    
    /**
     * This callback is only stored and returned here.
     */
    private com.selbero.azimov.Database.FinishCallback target;

    public TargetHolder(com.selbero.azimov.Database.FinishCallback target) {
        this.target = target;
    }

    /**
     * Return the target
     * 
     * @return 
     */
    public com.selbero.azimov.Database.FinishCallback getTarget() {
        return target;
    }
}
