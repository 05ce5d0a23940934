/*
 * Stand-in for MPAndroidChart 2.x com.github.mikephil.charting.utils.ValueFormatter (the chart
 * library is not served here). Only the member the app calls.
 */
package com.github.mikephil.charting.utils;

/** Formats a chart value (an axis label or a bar's value) as text. */
public interface ValueFormatter {
    String getFormattedValue(float value);
}
