/*
 * Stand-in for MPAndroidChart 2.x com.github.mikephil.charting.components.YAxis (the chart library
 * is not served here). Only the members the app calls.
 */
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.utils.ValueFormatter;

/** A value axis of the chart. */
public class YAxis {

    private boolean enabled = true;
    private boolean drawGridLines = true;
    private float axisMaxValue = Float.NaN;
    private ValueFormatter valueFormatter;

    /**
     * Only the maximum is used by this stub's chart; these other settings change nothing, unlike
     * the library.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }


    public void setDrawGridLines(boolean drawGridLines) {
        this.drawGridLines = drawGridLines;
    }


    public void setAxisMaxValue(float max) {
        this.axisMaxValue = max;
    }

    public float getAxisMaxValue() {
        return axisMaxValue;
    }

    public void setValueFormatter(ValueFormatter formatter) {
        this.valueFormatter = formatter;
    }

}
