/*
 * Stand-in for MPAndroidChart 2.x com.github.mikephil.charting.charts.BarChart (the chart library
 * is not served here): a chart renderer, so it only keeps what it is given and draws plain bars,
 * without the library's axes, labels or animation. Only the members the app calls.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

/** A bar chart view. */
public class BarChart extends View {

    private final Legend legend = new Legend();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private BarData data;
    private String description;

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setDescription(String description) {
        // The description is only stored: this stub never draws it, unlike the library, which
        // writes it on the chart.
        this.description = description;
    }

    public Legend getLegend() {
        return legend;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public void setData(BarData data) {
        this.data = data;
        invalidate();
    }


    /** The library animates the bars growing; the stand-in just redraws. */
    public void animateY(int durationMillis) {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null || data.getDataSets() == null || data.getXVals() == null
                || data.getXVals().isEmpty() || data.getDataSets().isEmpty()) {
            // With no data this stub draws nothing, while the library writes its no-data text
            // instead.
            return;
        }
        float max = axisLeft.getAxisMaxValue();
        if (Float.isNaN(max) || max <= 0) {
            max = 0;
            for (BarDataSet set : data.getDataSets()) {
                for (BarEntry e : set.getYVals()) {
                    max = Math.max(max, e.getVal());
                }
            }
        }
        if (max <= 0) {
            return;
        }
        int groups = data.getXVals().size();
        int sets = data.getDataSets().size();
        float groupWidth = (float) getWidth() / groups;
        float barWidth = groupWidth * 0.8f / sets;
        for (int s = 0; s < sets; s++) {
            BarDataSet set = data.getDataSets().get(s);
            paint.setColor(set.getColor());
            for (BarEntry e : set.getYVals()) {
                float left = e.getXIndex() * groupWidth + groupWidth * 0.1f + s * barWidth;
                float top = getHeight() * (1f - Math.min(1f, e.getVal() / max));
                canvas.drawRect(left, top, left + barWidth, getHeight(), paint);
            }
        }
    }
}
