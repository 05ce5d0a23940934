/*
 * Pairs a DialogFragment, stored as target, with a String label; both fields are final and set
 * once by the constructor.
 */
package com.selbero.azimov.filter;

import androidx.fragment.app.DialogFragment;

public class LabelledTarget {

    public final DialogFragment target;
    public final String label;
    
    public LabelledTarget(DialogFragment fragment, String label) {
        this.target = fragment;
        this.label = label;
    }
    
}
