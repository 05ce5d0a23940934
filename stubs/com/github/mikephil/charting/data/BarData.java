/*
 * Stand-in for MPAndroidChart 2.x com.github.mikephil.charting.data.BarData (the chart library is
 * not served here). Only the members the app calls.
 */
package com.github.mikephil.charting.data;

import java.util.List;

/** The x labels and the bar sets of a bar chart. */
public class BarData {

    private final List<String> xVals;
    private final List<BarDataSet> dataSets;

    public BarData(List<String> xVals, List<BarDataSet> dataSets) {
        this.xVals = xVals;
        this.dataSets = dataSets;
    }

    public List<String> getXVals() {
        return xVals;
    }

    public List<BarDataSet> getDataSets() {
        return dataSets;
    }
}
