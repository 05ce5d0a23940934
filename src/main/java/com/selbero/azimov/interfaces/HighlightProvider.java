/*
 * Maps each tab position to that tab's highlight color value.
 */
package com.selbero.azimov.interfaces;

/**
 * An adapter of tabs that gives each tab its own highlight (indicator) color.
 */
public interface HighlightProvider {
    int getHighlightColor(int position);
}
