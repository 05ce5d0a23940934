/*
 * Stand-in for MPAndroidChart 2.x com.github.mikephil.charting.components.Legend (the chart
 * library is not served here). Only the members the app calls.
 */
package com.github.mikephil.charting.components;

/** The chart's legend (the set labels). */
public class Legend {

    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        // The flag is only stored: this stub draws no legend, so disabling it changes nothing,
        // unlike the library.
        this.enabled = enabled;
    }

}
