/*
 * Maps a day page's position in the pager to its color.
 */
package com.selbero.azimov.interfaces;

/**
 * Gives the color of each day page of a day pager.
 */
public interface DayProvider {
    int getDayColor(int position);
}
