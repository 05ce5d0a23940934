/*
 * Immutable holder for a single int value fixed at construction.
 */
package com.selbero.azimov.filter;

public class Index {
    
    public final int value;

    public Index(int value) {
        this.value = value;
    }
    
}
