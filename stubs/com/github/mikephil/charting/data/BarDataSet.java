/*
 * Stand-in for MPAndroidChart 2.x com.github.mikephil.charting.data.BarDataSet (the chart library
 * is not served here). Only the members the app calls.
 */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.utils.ValueFormatter;

import java.util.List;

/** A labelled set of bars drawn in one colour. */
public class BarDataSet {

    private final List<BarEntry> entries;
    private final String label;
    private int color = 0xFF8CEAFF;
    private ValueFormatter valueFormatter;

    public BarDataSet(List<BarEntry> entries, String label) {
        this.entries = entries;
        this.label = label;
    }

    public void setColor(int color) {
        this.color = color;
    }

    /**
     * The formatter is only stored: this stub draws no value labels, so it is never used, unlike
     * the library.
     */
    public void setValueFormatter(ValueFormatter formatter) {
        this.valueFormatter = formatter;
    }

    public List<BarEntry> getYVals() {
        return entries;
    }


    public int getColor() {
        return color;
    }

}
