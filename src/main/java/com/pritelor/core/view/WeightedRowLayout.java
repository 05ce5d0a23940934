/*
 * A horizontal row with equal padding on every side, converted through Util.toDimensionPx. Plain
 * addView gives each child weight 1 and keeps the weight sum equal to the child count, so children
 * share the width equally; addViewWithParams uses the caller's params and leaves the sum
 * unchanged.
 */
package com.pritelor.core.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.selbero.azimov.util.Util;

public class WeightedRowLayout extends LinearLayout {
    private final int padding;

    public WeightedRowLayout(Context context) {
        this(context, 0);
    }

    public WeightedRowLayout(Context context, int padding) {
        super(context);
        this.setOrientation(HORIZONTAL);
        this.padding = Util.toDimensionPx(padding);
        this.setPadding(this.padding, this.padding, this.padding, this.padding);
    }

    public void addViewWithParams(View child, LinearLayout.LayoutParams params) {
        super.addView(child, params);
    }


    @Override
    public void addView(View child) {
        LinearLayout.LayoutParams params =
            new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.weight = 1f;
        this.addViewWithParams(child, params);
        // With three children, each has weight 1 out of a sum of 3, so each gets a third of the
        // width.
        this.setWeightSum(this.getChildCount());
    }

}
