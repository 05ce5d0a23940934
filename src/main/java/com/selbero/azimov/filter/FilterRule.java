package com.selbero.azimov.filter;

import com.selbero.azimov.menu.DialogController;

/**
 * Pairs a polarity with an alert kind
 */
public class FilterRule {
    
    /**
     * States whether the alert kind is included or excluded.
     */
    public static enum Polarity {
        POSITIVE,
        NEGATIVE,
    }
    
    /**
     * Both fields are fixed at construction.
     */
    public final Polarity polarity;
    public final DialogController.AlertKind filter;

    /**
     * Construct with the polarity and filter
     * 
     * @param polarity
     * @param filter 
     */
    public FilterRule(Polarity polarity, DialogController.AlertKind filter) {
        this.polarity = polarity;
        this.filter = filter;
    }
    
    
}
