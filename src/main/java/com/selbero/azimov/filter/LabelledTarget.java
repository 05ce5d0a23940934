package com.selbero.azimov.filter;

import androidx.e.a.c_2;

public class LabelledTarget {

    /**
     * The fragment argument is stored as the target.
     */
    public final c_2 target;
    public final String label;
    
    public LabelledTarget(c_2 fragment, String label) {
        this.target = fragment;
        this.label = label;
    }
    
}
