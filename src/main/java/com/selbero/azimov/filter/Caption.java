/*
 * Immutable holder that wraps a single text string set once at construction.
 */
package com.selbero.azimov.filter;

public class Caption {

    public final String text;

    public Caption(String text) {
        this.text = text;
    }
}
